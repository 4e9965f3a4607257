package at.dormevia.client.test.lisi;

import at.dormevia.client.ServiceException;

/**
  * Responsedaten für Aufruf eines der LISI-eigenen EAMA-Server-Prozesse.
  *
  * @see CallEama
  */
public class Response {
  /**
    * Erzeugt ein Response-Objekt.
    *
    * @param anzRowsText Anzahl der Datensätze in diesem Response Objekt, also Anzahl der Zeilen in
    *      <code>data</code>.
    * @param anzRowsGesText Gesamtanzahl der Datensätze.
    * @param moreRowsText Ein Kennzeichen, ob weitere Zeilen für Ihre Abfrage zur Verfügung
    *      stehen.
    * @param data Die gelieferten Daten.
    *
    * @throws ServiceException Anzahl der Zeilen oder moreRows können nicht übersetzt werden.
    */
  public static Response createOkResponse(String anzRowsText,
                                          String anzRowsGesText,
                                          String moreRowsText,
                                          String[][] data)
                                   throws ServiceException {
    // These defaults are never returned on failure, because every parse error leads to the throw
    // below.
    int anzRows = 0;
    int anzRowsGes = 0;
    boolean moreRows = false;

    try {
      // parseInt rejects null and non-numeric text; for example, "3", "120" and "true" give
      // anzRows 3, anzRowsGes 120 and moreRows true.
      anzRows = Integer.parseInt(anzRowsText);
      anzRowsGes = Integer.parseInt(anzRowsGesText);

      // Only the exact lowercase "true" and "false" are accepted; "TRUE" is rejected, and null
      // fails in equals, which the catch also handles.
      if (moreRowsText.equals("true")) {
        moreRows = true;
      }
      else if (moreRowsText.equals("false")) {
        moreRows = false;
      }
      else {
        throw new Exception(moreRowsText + " ist kein boolscher Wert");
      }
    }
    catch (Exception exc) {
      // Every failure becomes a ServiceException that carries only the message; the original
      // exception type is lost.
      throw new ServiceException(exc.getMessage());
    }

    // data is stored as given and is not checked against anzRows.
    return new Response(anzRows, anzRowsGes, moreRows, data);
  }

  /**
    * Erzeugt ein fehlerhaftes Response-Objekt.
    *
    * @param errorMessage Die Fehlermeldung.
    */
  public static Response createErrorResponse(String errorMessage) {
    // An error response has counts of 0, moreRows false and data null.
    return new Response(errorMessage);
  }

  /**
    * Zeigt an, ob die Abfrage korrekt durchgeführt wurde.
    */
  private boolean ok;

  /**
    * Anzahl der Datensätze, also Anzahl der Elemente im Feld <code>data</code>.
    */
  private int anzRows;

  /**
    * Gesamtanzahl der Datensätze.
    */
  private int anzRowsGes;

  /**
    * Existieren weitere Datensätze, die Ihrer Abfrage entsprechen?
    */
  private boolean moreRows;

  /**
    * Die gelieferten Daten.
    */
  private String[][] data;

  /**
    * Fehlermeldung, falls <code>ok = false</code>.
    */
  private String errorMessage;

  /**
    * Erzeugt benötigtes Objekt.
    *
    * @param anzRows Anzahl der Datensätze in diesem Response Objekt, also Anzahl der Zeilen in
    *      <code>data</code>.
    * @param anzRowsGes Gesamtanzahl der Datensätze.
    * @param moreRows Ein Kennzeichen, ob weitere Zeilen für Ihre Abfrage zur Verfügung
    *      stehen.
    * @param data Die gelieferten Daten.
    */
  private Response(int anzRows, int anzRowsGes, boolean moreRows,
                String[][] data) {
    this.anzRows = anzRows;
    this.anzRowsGes = anzRowsGes;
    this.moreRows = moreRows;
    this.data = data;
    // ok becomes true only through this constructor.
    ok = true;
  }

  /**
    * Erzeugt ein fehlerhaftes Response-Objekt.
    *
    * @param errorMessage Fehlermeldung, die beim Erzeugt des Responses auftraf.
    */
  private Response(String errorMessage) {
    this.errorMessage = errorMessage;
    ok = false;
  }

  /**
    * Zeigt an, ob die Abfrage korrekt durchgeführt wurde.
    *
    * @return <code>true</code>, wenn dieses Response keine Fehler enthält, sonst
    *      <code>false</code>.
    */
  public boolean isOk() {
    return ok;
  }

  /**
    * Anzahl der Datensätze, also Anzahl der Elemente im Feld <code>data</code>.
    *
    * @return Anzahl der Datensätze.
    */
  public int getAnzRows() {
    return anzRows;
  }

  /**
    * Gesamtanzahl der Datensätze.
    *
    * @return Anzahl der Datensätze.
    */
  public int getAnzRowsGes() {
    return anzRowsGes;
  }

  /**
    * Existieren weitere Datensätze, die Ihrer Abfrage entsprechen?
    *
    * @return <code>true</code>, wenn es weitere gibt, sonst <code>false</code>.
    */
  public boolean hasMoreRows() {
    return moreRows;
  }

  /**
    * Liefert die gelieferten Daten.
    *
    * @return Die Daten oder <code>null</code> bei einem fehlerhaften Response.
    */
  public String[][] getData() {
    return data;
  }
  
  /**
    * Liefert die Fehlermeldung, falls <code>ok = false</code>.
    *
    * @return Fehlermeldung, falls <code>ok = false</code>, sonst <code>null</code>.
    */
  public String getErrorMessage() {
    return errorMessage;
  }
}
