package at.dormevia.client.test.lisi;

import at.dormevia.client.Service;
import at.dormevia.client.ServiceException;
import at.dormevia.client.ServiceFactory;
import at.dormevia.client.ServiceFactoryException;

/**
  * Aufruf für die EAMA-Server-Prozesse, die LISI zur Verfügung stellt.
  * Werden Funktionen dieser Klasse aufgerufen, wird EAMA mit entsprechenden
  * Parametern ausgeführt und ein Response zurückgeliefert.
  * Als Beispiel siehe <code>TestCallEama</code>.
  *
  * @see at.dormevia.client.test.lisi.TestCallEama
  */
public class CallEama {
  /**
    * Service-Objekt für einen EAMA-Server-Prozess.
    */
  private Service service;

  /**
    * Aufruf des EAMA-Servers mit Namen "ama.post.lisi_std_lizenznehmer".
    *
    * @param name Ein Name eines Lizenznehmers oder <code>null</code>.
    * @param kliNr Wert für KLI_NR oder <code>null</code>.
    * @param firmenNr Eine Firmen-Nummer oder <code>null</code>.
    *
    * @return Ein Response-Objekt.
    *
    * @see at.dormevia.client.test.lisi.Response
    */
  public Response callStdLizenznehmer(String name, String kliNr,
                                      String firmenNr) {
    // Each call creates a fresh service; a factory failure is returned as an error Response rather
    // than thrown.
    try {
      createService("ama.post.lisi_std_lizenznehmer");
    }
    catch (ServiceFactoryException exc) {
      return Response.createErrorResponse(exc.getMessage());
    }

    // Parameter setzen
    service.setRequestParameter("NAME", name);
    // Null arguments are passed through to the service unchanged.
    service.setRequestParameter("KLI_NR", kliNr);
    service.setRequestParameter("FIRMEN_NR", firmenNr);

    // callEama works on the service field set just above, so calls on one instance must not
    // overlap.
    return callEama();
  }

  /**
    * Aufruf des EAMA-Servers mit Namen "ama.post.lisi_std_sicherheit".
    *
    * @param name Ein Name oder <code>null</code>.
    * @param kliNr Wert für KLI_NR oder <code>null</code>.
    * @param firmenNr Eine Firmen-Nummer oder <code>null</code>.
    *
    * @return Ein Response-Objekt.
    *
    * @see at.dormevia.client.test.lisi.Response
    */
  public Response callStdSicherheit(String name, String kliNr,
                                    String firmenNr) {
    try {
      createService("ama.post.lisi_std_sicherheit");
    }
    catch (ServiceFactoryException exc) {
      return Response.createErrorResponse(exc.getMessage());
    }

    // Parameter setzen
    service.setRequestParameter("NAME", name);
    service.setRequestParameter("KLI_NR", kliNr);
    service.setRequestParameter("FIRMEN_NR", firmenNr);

    return callEama();
  }

  /**
   * Calls the EAMA server "ama.post.lisi_std_banken" with the request parameters BLZ and
   * PARTNER_NAME, either of which may be null.
   */
  public Response callStdBanken(String blz, String partnerName) {
    try {
      createService("ama.post.lisi_std_banken");
    }
    catch (ServiceFactoryException exc) {
      return Response.createErrorResponse(exc.getMessage());
    }

    // Parameter setzen
    service.setRequestParameter("BLZ", blz);
    service.setRequestParameter("PARTNER_NAME", partnerName);

    return callEama();
  }

  /**
    * Erzeugen eines service-Objektes mit dem ServiceName. Hält das Service-
    * objekt in einer privaten Variable.
    *
    * @param serviceName EAMA-Name eines Service.
    *
    * @throws ServiceFactoryException Wenn das <code>Service</code>
    *      nicht erzeugt werden kann.
    */
  private void createService(String serviceName)
                      throws ServiceFactoryException {
    ServiceFactory serviceFactory = ServiceFactory.getInstance();
    // This replaces the service from any previous call.
    service = serviceFactory.getService(serviceName);
  }

  /**
    * Aktuelles Service-Objekt ausführen
    * und Response-String in entsprechende Datenobjekte umwandeln.
    *
    * @return ein Objekt vom Typ <code>Response</code>.
    *
    * @see at.dormevia.client.test.lisi.Response
    */
  private Response callEama() {
    try {
      service.callEama();
      // The response must carry ANZ_ROWS, ANZ_ROWS_GES, MORE_ROWS and DATA; if they cannot be
      // parsed, createOkResponse throws a ServiceException, which is also turned into an error
      // Response below.
      return Response.createOkResponse(service.getResponseParameter("ANZ_ROWS"),
                                       service.getResponseParameter("ANZ_ROWS_GES"),
                                       service.getResponseParameter("MORE_ROWS"),
                                       service.getResponseParameterCSV("DATA"));
    }
    catch (ServiceException exc) {
      return Response.createErrorResponse(exc.getMessage());
    }
  }
}
