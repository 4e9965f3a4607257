package at.dormevia.client;

import static org.junit.jupiter.api.Assertions.*;

import at.dormevia.client.intern.AbstractService;
import at.dormevia.client.intern.Client;
import at.dormevia.client.intern.ConfigIntern;
import at.dormevia.client.test.lisi.TestCallEama;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import stubs.eama.EamaServer;

/** L2 to L14 and T1 through ServiceFactory and Client against the eAMA stand-in. */
class EamaClientTest {

  static EamaServer eama;
  static String defaultUrl;

  @BeforeAll
  static void startStandIn() throws Exception {
    eama = EamaServer.start(0, 1800);
    // Kept so stopStandIn can put the configured URL back for test classes that run later in the
    // same JVM.
    defaultUrl = ConfigIntern.getInstance().getParameter("EAMA_URL");
  }

  @AfterAll
  static void stopStandIn() {
    eama.stop();
    ConfigIntern.getInstance().setEamaURL(defaultUrl);
  }

  @BeforeEach
  void useStandIn() {
    ConfigIntern.getInstance().setEamaURL(url(eama.getPort()));
  }

  @AfterEach
  void resetClient() {
    // Dropping the client drops its session, so each test starts with a fresh logon; the user is
    // reset because L2 and L14 change the PIN.
    Client.reset();
    Config.getInstance().setBenutzer("1234567", "1234567");
    Config.getInstance().setUseProxy(false);
    Logger.getInstance().setLogLevel(Logger.LOG_LEVEL_INFO);
  }

  static String url(int port) {
    return "http://127.0.0.1:" + port + "/servlet/eama";
  }

  static Service call(String name, String... namesAndValues) throws Exception {
    Service service = ServiceFactory.getInstance().getService(name);
    // namesAndValues alternates name, value, name, value; an odd count throws
    // ArrayIndexOutOfBoundsException at i + 1.
    for (int i = 0; i < namesAndValues.length; i += 2) {
      service.setRequestParameter(namesAndValues[i], namesAndValues[i + 1]);
    }
    service.callEama();
    return service;
  }

  static Service tier(String omnummer) throws Exception {
    return call("rn.post.tierinfo", "OMLAND", "AT", "OMNUMMER", omnummer);
  }

  static String output(Executable run) throws Throwable {
    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // The buffer is written and read back as UTF-8 so umlauts and ß in log lines compare
    // correctly.
    System.setOut(new PrintStream(bytes, true, "UTF-8"));
    try {
      run.execute();
    } finally {
      System.setOut(out);
    }
    return bytes.toString("UTF-8");
  }

  static int logons(String output) {
    // Limit -1 keeps trailing empty pieces, so n markers always give n + 1 pieces:
    // "x[ama.post.logon]" splits into "x" and "" and counts 1.
    return output.split("\\[ama\\.post\\.logon\\]", -1).length - 1;
  }

  static int closedPort() throws Exception {
    // Binds a free port and closes it on leaving the try, so the returned port has no listener and
    // a connection there is refused.
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  @Test // L2
  void logsOnOnceReusesTheSessionAndLogsOnAgainWhenItEnds() throws Throwable {
    // Two calls in one capture yet one logon: the second call reuses the session of the first.
    assertEquals(1, logons(output(() -> { tier("123456789"); tier("345678912"); })));
    Client.getInstance().setSessionId("abgelaufen");
    String again = output(() -> assertEquals("Rind", tier("123456789").getResponseParameter("TIERART")));
    assertEquals(1, logons(again));
    assertEquals(0, logons(output(() -> tier("123456789"))));
    // resetClient on any service drops the shared session, forcing one new logon.
    String reset = output(() -> { ServiceFactory.getInstance().getService("rn.post.tierinfo").resetClient(); tier("123456789"); });
    assertEquals(1, logons(reset));
    Config.getInstance().setBenutzer("1234567", "falsch");
    // Without this reset the existing session would be reused and the new PIN never sent.
    Client.reset();
    ServiceException wrongPin = assertThrows(ServiceException.class, () -> tier("123456789"));
    assertEquals("eAMA-Server: Betriebsnummer 1234567 oder PIN ist falsch", wrongPin.getMessage());
  }

  @Test // L2: a session that ends again right after the new logon
  void sessionEndedTwiceGivesSessionTimeout() throws Exception {
    // With 0 as second argument the new session is gone again at once, so the retry after the
    // logon fails too and the error reaches the caller.
    EamaServer forgetful = EamaServer.start(0, 0);
    try {
      ConfigIntern.getInstance().setEamaURL(url(forgetful.getPort()));
      ServiceException ex = assertThrows(ServiceException.class, () -> tier("123456789"));
      assertEquals("eAMA-Server: Session Timeout", ex.getMessage());
    } finally {
      forgetful.stop();
    }
  }

  @Test // L2: a ".stateless." form service goes out without a session, here with no value set
  void statelessServiceWithoutValuesIsSentAndAnswered() {
    // An anonymous subclass with only a name and no request values set.
    AbstractService service = new AbstractService() { };
    service.setName("ama.stateless.test");
    ServiceException ex = assertThrows(ServiceException.class, service::callEama);
    assertEquals("eAMA-Server: Session Timeout", ex.getMessage());
  }

  @Test // L3
  void tierinfo() throws Exception {
    Service service = tier("234567891");
    assertEquals("Rind", service.getResponseParameter("TIERART"));
    assertEquals("04.05.2022", service.getResponseParameter("GEBURTSDATUM"));
    assertEquals("männlich", service.getResponseParameter("GESCHLECHT"));
    assertEquals("1234567", service.getResponseParameter("LFBIS"));
    assertEquals("Maria Huber", service.getResponseParameter("BEWIRTSCHAFTER"));
    assertEquals("Dorfstraße 5, 4820 Bad Ischl", service.getResponseParameter("ANSCHRIFT"));
  }

  @Test // L4
  void tierinfoErweitert() throws Exception {
    Service service = call("rn.post.tierinfo_erweitert", "OMLAND", "AT", "OMNUMMER", "456789123");
    // Every name the answer lists must carry a non-null value.
    for (String name : service.getResponseParameterNames()) {
      assertNotNull(service.getResponseParameter(name), name);
    }
    assertEquals("AT456789123", service.getResponseParameter("OHRMARKE"));
    assertEquals("Braunvieh", service.getResponseParameter("HAUPTRASSE"));
    assertEquals("Pinzgauer", service.getResponseParameter("ZWEITRASSE"));
    assertEquals("20.03.2024 Schlachtung", service.getResponseParameter("SYSTEMAUSTRITT"));
  }

  @Test // L5
  void klassifizierungsergebnisseRinder() throws Exception {
    Service service = call("rn.post.klassifizierungsergebnisse_rinder",
        "DATENSATZ_0", "AT456789123", "DATENSATZ_1", "AT678912345");
    assertEquals("20.03.2024;U;3;389,6", service.getResponseParameter("ERGEBNIS_0"));
    assertEquals("21.03.2024;O;4;298,4", service.getResponseParameter("ERGEBNIS_1"));
    assertNull(service.getResponseParameter("ERGEBNIS_2"));
  }

  @Test // L6
  void klassifizierungsergebnisseSchweine() throws Exception {
    Service service = call("rn.post.klassifizierungsergebnisse_schweine",
        "DATENSATZ_0", "1234567;20.03.2024;18");
    assertEquals("E;57,3;94,0", service.getResponseParameter("ERGEBNIS_0"));
  }

  @Test // L7
  void rinderStammdatenPagedThroughNextBlockNr() throws Exception {
    String block = "1";
    StringBuilder rows = new StringBuilder();
    int blocks = 0;
    // Starts at block 1 and follows NEXT_BLOCK_NR until "0"; a missing NEXT_BLOCK_NR would leave
    // null and throw at this check. Two blocks must carry four rows in all.
    while (!block.equals("0")) {
      Service service = call("rn.post.rinder_stammdaten_holen", "DATUM", "01.02.2024", "BLOCK_NR", block);
      rows.append(service.getResponseParameter("ERGEBNIS")).append('\n');
      block = service.getResponseParameter("NEXT_BLOCK_NR");
      blocks++;
    }
    assertEquals(2, blocks);
    assertEquals(4, rows.toString().split("\n").length);
    assertTrue(rows.toString().startsWith("AT234567891;04.05.2022;männlich;Fleckvieh;AT123456789;"));
  }

  @Test // L8
  void lisiLizenznehmerCountsAndEscapes() throws Exception {
    Service service = call("ama.post.lisi_std_lizenznehmer", "NAME", "n");
    // Three rows delivered of four found, with MORE_ROWS true; data[1][2] holds a semicolon kept
    // inside one field.
    assertEquals("3", service.getResponseParameter("ANZ_ROWS"));
    assertEquals("4", service.getResponseParameter("ANZ_ROWS_GES"));
    assertEquals("true", service.getResponseParameter("MORE_ROWS"));
    String[][] data = service.getResponseParameterCSV("DATA");
    assertEquals(3, data.length);
    assertEquals("Neuhold Vieh; Fleisch KG", data[1][2]);
  }

  @Test // L9
  void lisiSicherheitByKliNr() throws Exception {
    Service service = call("ama.post.lisi_std_sicherheit", "KLI_NR", "100232");
    assertEquals("false", service.getResponseParameter("MORE_ROWS"));
    // The empty string checks that an empty field keeps its column.
    assertArrayEquals(new String[] {"100232", "FN 23456b", "Neuhold Vieh; Fleisch KG", "S-2024-002",
        "Barkaution", "12500,00", "", "31.12.2024"}, service.getResponseParameterCSV("DATA")[0]);
  }

  @Test // L10
  void lisiBankenByPartnerName() throws Exception {
    Service service = call("ama.post.lisi_std_banken", "PARTNER_NAME", "Raiffeisen");
    assertEquals("1", service.getResponseParameter("ANZ_ROWS_GES"));
    assertEquals("34000", service.getResponseParameterCSV("DATA")[0][0]);
  }

  @Test // L11
  void webServiceAnswersSoap() throws Exception {
    WebService service = ServiceFactory.getInstance().getWebService("ama.workflow.webservice_test");
    // The umlauts and ß in the ping must come back unchanged inside webservice_testResponse.
    service.setWebServiceRequest("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
        + "<soapenv:Body><ping>Grüß Gott</ping></soapenv:Body></soapenv:Envelope>");
    service.callEama();
    assertTrue(service.getWebServiceResponse().contains(
        "<soapenv:Body><webservice_testResponse><ping>Grüß Gott</ping></webservice_testResponse>"));
  }

  @Test // L12
  void serverAndConnectionErrors() throws Exception {
    // 200 nines make the server text 226 characters ("Kein Tier mit Ohrmarke AT " is 26); the
    // message keeps only the first 160 after the "eAMA-Server: " prefix.
    String longNumber = "9".repeat(200);
    ServiceException server = assertThrows(ServiceException.class, () -> tier(longNumber));
    assertEquals("eAMA-Server: " + ("Kein Tier mit Ohrmarke AT " + longNumber).substring(0, 160),
        server.getMessage());
    // Nothing listens there, so the failure is on the client side and carries "eAMA-Client: "
    // instead.
    ConfigIntern.getInstance().setEamaURL(url(closedPort()));
    ServiceException client = assertThrows(ServiceException.class, () -> tier("123456789"));
    assertTrue(client.getMessage().startsWith("eAMA-Client: "), client.getMessage());
  }

  @Test // L13: the URL leads nowhere, the proxy answers
  void callsGoThroughTheProxy() throws Exception {
    ConfigIntern.getInstance().setEamaURL(url(closedPort()));
    Config.getInstance().setProxy("127.0.0.1", eama.getPort());
    Config.getInstance().setUseProxy(true);
    assertEquals("Rind", tier("123456789").getResponseParameter("TIERART"));
  }

  @Test // L14
  void loggerWritesRequestAndResponseWithoutSecrets() throws Throwable {
    // A PIN with a distinct value, so the captured log can be searched for it.
    Config.getInstance().setBenutzer("1234567", "testeama1");
    String info = output(() -> tier("123456789"));
    assertTrue(info.contains("[INFO][rn.post.tierinfo]"), info);
    assertTrue(info.contains("OMNUMMER = 123456789"), info);
    assertTrue(info.contains("Response: TIERART = Rind"), info);
    // From the first tierinfo entry on, neither sessionID nor query may appear.
    String tierinfo = info.substring(info.indexOf("[rn.post.tierinfo]"));
    assertFalse(tierinfo.contains("sessionID") || tierinfo.contains("query"), tierinfo);
    assertFalse(info.contains("testeama1"), info);
    // At ERROR level the good call writes no INFO line, while the failing number 000000000 writes
    // an ERROR line.
    Logger.getInstance().setLogLevel(Logger.LOG_LEVEL_ERROR);
    String error = output(() -> {
      tier("123456789");
      assertThrows(ServiceException.class, () -> tier("000000000"));
    });
    assertFalse(error.contains("[INFO]"), error);
    assertTrue(error.contains("[ERROR][rn.post.tierinfo]"), error);
  }

  @Test // T1
  void testCallEamaPrintsTheThreeResponses() throws Throwable {
    String out = output(() -> TestCallEama.main(new String[0]));
    assertTrue(out.contains("--- lisi_std_lizenznehmer ---"), out);
    assertTrue(out.contains("true\n3\n4\ntrue\n100231\n"), out);
    assertTrue(out.contains("Neuhold Vieh; Fleisch KG\nS-2024-002\n"), out);
    assertTrue(out.contains("--- lisi_std_banken ---"), out);
    assertTrue(out.contains("12000\nUniCredit Bank Austria AG\n"), out);
    assertFalse(out.contains("eAMA-Server:") || out.contains("eAMA-Client:"), out);
  }
}
