/*
 * Stand-in for the eAMA server (the servlet https://services.ama.at/servlet/eama that
 * at.dormevia.client.intern.Client calls). Serves the servlet path on a loopback port with the
 * form protocol of Client: logon against benutzer.txt hands out a session id, the other form
 * services of ConfigIntern answer from the data files in stubs/data/eama, the web service answers
 * a SOAP response built from the request. Pointed at as HTTP proxy it answers the same requests.
 * Start: scripts/java stubs.eama.EamaServer port [session seconds]
 */
package stubs.eama;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import stubs.StandIn;

public class EamaServer extends StandIn {

  static final String PATH = "/servlet/eama";
  static final Charset ISO = StandardCharsets.ISO_8859_1;
  static final DateTimeFormatter DATUM = DateTimeFormatter.ofPattern("dd.MM.yyyy");
  /** Rows per lisi answer; more give MORE_ROWS=true. */
  static final int MAX_ROWS = 3;
  /** Animals per block of rinder_stammdaten_holen. */
  static final int BLOCK_SIZE = 2;

  static final String SESSION_BEENDET = "<HTML><HEAD><TITLE>eAMA</TITLE></HEAD><BODY>"
      + "<!-- ama_session_beendet -->Ihre Sitzung ist beendet. Bitte melden Sie sich neu an."
      + "</BODY></HTML>";
  static final String FEHLERSEITE = "<HTML><HEAD><TITLE>eAMA Servlet Fehlerseite</TITLE></HEAD>"
      + "<BODY>";
  static final String[] TIERINFO = {"TIERART", "GEBURTSDATUM", "GESCHLECHT", "LFBIS",
      "BEWIRTSCHAFTER", "ANSCHRIFT"};
  static final String[] TIERINFO_ERWEITERT = {"OHRMARKE", "GEBURTSDATUM", "HERKUNFTSLAND",
      "GESCHLECHT", "OHRMARKE_MUTTER", "HAUPTRASSE", "ZWEITRASSE", "ABKALBESTATUS", "AMA_STATUS",
      "VETERINAERSTATUS", "SYSTEMAUSTRITT"};
  static final String[] STAMMDATEN = {"OHRMARKE", "GEBURTSDATUM", "GESCHLECHT", "HAUPTRASSE",
      "OHRMARKE_MUTTER", "LFBIS", "STAND"};
  static final Pattern SOAP_BODY =
      Pattern.compile("<(?:\\w+:)?Body[^>]*>(.*)</(?:\\w+:)?Body>", Pattern.DOTALL);

  private final long sessionMillis;
  /** Session id to the time of its last use. */
  private final Map<String, Long> sessions = new ConcurrentHashMap<>();

  public static void main(String[] args) throws Exception {
    EamaServer eama = start(Integer.parseInt(args[0]),
        args.length > 1 ? Integer.parseInt(args[1]) : 1800);
    System.out.println("eAMA stand-in: http://127.0.0.1:" + eama.getPort() + PATH);
  }

  /** Starts on 127.0.0.1 (port 0: a free one); a session ends sessionSeconds after its last use. */
  public static EamaServer start(int port, int sessionSeconds) throws Exception {
    return new EamaServer(port, sessionSeconds);
  }

  private EamaServer(int port, int sessionSeconds) throws Exception {
    super("eama", port);
    sessionMillis = sessionSeconds * 1000L;
    server.createContext(PATH, this::handle);
    serve();
  }

  /** A query in the URL is a web service call with SOAP in the body, else a form POST. */
  private void handle(HttpExchange exchange) throws IOException {
    String body = new String(exchange.getRequestBody().readAllBytes(), ISO);
    String query = exchange.getRequestURI().getRawQuery();
    String answer;
    try {
      answer = query == null ? form(decode(body)) : webService(decode(query).get("query"), body);
    } catch (Exception ex) {
      answer = FEHLERSEITE + ex + "</BODY></HTML>";
    }
    byte[] bytes = answer.getBytes(ISO);
    exchange.getResponseHeaders().set("Content-Type", "text/html; charset=ISO-8859-1");
    exchange.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static Map<String, String> decode(String text) {
    Map<String, String> values = new HashMap<>();
    for (String pair : text.split("&")) {
      int equals = pair.indexOf('=');
      if (equals > 0) {
        values.put(URLDecoder.decode(pair.substring(0, equals), ISO),
            URLDecoder.decode(pair.substring(equals + 1), ISO));
      }
    }
    return values;
  }

  private String form(Map<String, String> p) throws IOException {
    String query = p.get("query");
    if ("ama.post.logon.BNR.PIN.UA".equals(query)) {
      return logon(p.get("BNR"), p.get("PIN"));
    }
    String id = p.get("sessionID");
    Long lastUse = id == null ? null : sessions.get(id);
    long now = System.currentTimeMillis();
    if (lastUse == null || now - lastUse >= sessionMillis) {
      if (id != null) {
        sessions.remove(id);
      }
      return SESSION_BEENDET;
    }
    sessions.put(id, now);
    switch (String.valueOf(query)) {
      case "rn.post.tierinfo.OMLAND.OMNUMMER":
        return tier(p, TIERINFO);
      case "rn.post.tierinfo.OMLAND.OMNUMMER.ERWEITERT":
        return tier(p, TIERINFO_ERWEITERT);
      case "rn.post.klassifizierungsergebnisse_rinder":
        return klassifizierung(p, "klassifizierung_rinder.txt");
      case "rn.post.klassifizierungsergebnisse_schweine":
        return klassifizierung(p, "klassifizierung_schweine.txt");
      case "rn.post.rinder_stammdaten_holen":
        return stammdaten(p.get("DATUM"), p.get("BLOCK_NR"));
      case "ama.post.lisi_std_lizenznehmer":
        return lisi(p, "lizenznehmer.txt", "NAME", "KLI_NR", "FIRMEN_NR");
      case "ama.post.lisi_std_sicherheit":
        return lisi(p, "sicherheiten.txt", "NAME", "KLI_NR", "FIRMEN_NR");
      case "ama.post.lisi_std_banken":
        return lisi(p, "banken.txt", "BLZ", "PARTNER_NAME");
      default:
        return "OK=N##Unbekannte Abfrage " + query;
    }
  }

  private String logon(String bnr, String pin) throws IOException {
    List<String[]> users = read(data.resolve("benutzer.txt"));
    for (String[] user : users.subList(1, users.size())) {
      if (user[0].equals(bnr) && user[1].equals(pin)) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, System.currentTimeMillis());
        return "OK=J##sessionID=" + id;
      }
    }
    return "OK=N##Betriebsnummer " + bnr + " oder PIN ist falsch";
  }

  private String tier(Map<String, String> p, String[] names) throws IOException {
    List<String[]> tiere = read(data.resolve("tiere.txt"));
    for (String[] tier : tiere.subList(1, tiere.size())) {
      if (tier[0].equals(p.get("OMLAND")) && tier[1].equals(p.get("OMNUMMER"))) {
        StringBuilder answer = new StringBuilder("OK=J");
        for (String name : names) {
          answer.append("##").append(name).append('=').append(value(tiere.get(0), tier, name));
        }
        return answer.toString();
      }
    }
    return "OK=N##Kein Tier mit Ohrmarke " + p.get("OMLAND") + " " + p.get("OMNUMMER");
  }

  /** ERGEBNIS_i is the result the data file holds for the record named by DATENSATZ_i. */
  private String klassifizierung(Map<String, String> p, String file) throws IOException {
    Map<String, String> results = new HashMap<>();
    List<String[]> table = read(data.resolve(file));
    for (String[] row : table.subList(1, table.size())) {
      results.put(row[0], row[1]);
    }
    StringBuilder answer = new StringBuilder("OK=J");
    for (int i = 0; i < 1000; i++) {
      String datensatz = p.get("DATENSATZ_" + i);
      if (datensatz != null) {
        if (!results.containsKey(datensatz)) {
          return "OK=N##Kein Klassifizierungsergebnis zu DATENSATZ_" + i + " " + datensatz;
        }
        answer.append("##ERGEBNIS_").append(i).append('=').append(results.get(datensatz));
      }
    }
    return answer.length() > 4 ? answer.toString() : "OK=N##Kein DATENSATZ angegeben";
  }

  /** Cattle whose master data changed on or after DATUM, BLOCK_SIZE a block from BLOCK_NR 1. */
  private String stammdaten(String datum, String blockNr) throws IOException {
    LocalDate seit;
    int block;
    try {
      seit = LocalDate.parse(datum, DATUM);
      block = blockNr == null || blockNr.isEmpty() ? 1 : Integer.parseInt(blockNr);
    } catch (RuntimeException ex) {
      return "OK=N##DATUM " + datum + " oder BLOCK_NR " + blockNr + " ist ungueltig";
    }
    List<String[]> tiere = read(data.resolve("tiere.txt"));
    String[] header = tiere.get(0);
    List<String> rows = new ArrayList<>();
    for (String[] tier : tiere.subList(1, tiere.size())) {
      if (!LocalDate.parse(value(header, tier, "STAND"), DATUM).isBefore(seit)) {
        rows.add(Arrays.stream(STAMMDATEN).map(name -> value(header, tier, name))
            .collect(Collectors.joining(";")));
      }
    }
    int from = (block - 1) * BLOCK_SIZE;
    if (block < 1 || from > rows.size()) {
      return "OK=N##BLOCK_NR " + block + " gibt es nicht";
    }
    int to = Math.min(from + BLOCK_SIZE, rows.size());
    return "OK=J##ERGEBNIS=" + String.join("\n", rows.subList(from, to))
        + "##NEXT_BLOCK_NR=" + (to < rows.size() ? block + 1 : 0);
  }

  /**
   * Rows matching every given filter: names by their start (any case), numbers exactly. DATA holds
   * the first MAX_ROWS as CSV rows, ';' inside a value escaped as "\;".
   */
  private String lisi(Map<String, String> p, String file, String... filters) throws IOException {
    List<String[]> table = read(data.resolve(file));
    List<String> rows = new ArrayList<>();
    for (String[] row : table.subList(1, table.size())) {
      boolean match = true;
      for (String filter : filters) {
        String wanted = p.get(filter);
        String value = value(table.get(0), row, filter);
        if (wanted != null && !wanted.isEmpty()) {
          match &= filter.endsWith("NAME")
              ? value.toUpperCase().startsWith(wanted.toUpperCase()) : value.equals(wanted);
        }
      }
      if (match) {
        rows.add(Arrays.stream(row).map(value -> value.replace(";", "\\;"))
            .collect(Collectors.joining(";")));
      }
    }
    int anzRows = Math.min(rows.size(), MAX_ROWS);
    return "OK=J##ANZ_ROWS=" + anzRows + "##ANZ_ROWS_GES=" + rows.size()
        + "##MORE_ROWS=" + (rows.size() > anzRows)
        + "##DATA=" + String.join("\n", rows.subList(0, anzRows));
  }

  /** ama.workflow.webservice_test: the content of the request's SOAP body comes back. */
  private String webService(String query, String soap) {
    if (query == null || !query.startsWith("ama.workflow.webservice_test")) {
      return FEHLERSEITE + "Unbekannter WebService " + query + "</BODY></HTML>";
    }
    Matcher body = SOAP_BODY.matcher(soap);
    String content = body.find() ? "<webservice_testResponse>" + body.group(1)
        + "</webservice_testResponse>" : "<soapenv:Fault><faultcode>soapenv:Client</faultcode>"
        + "<faultstring>Kein SOAP-Body</faultstring></soapenv:Fault>";
    return "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
        + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
        + "<soapenv:Body>" + content + "</soapenv:Body></soapenv:Envelope>";
  }

  private static String value(String[] header, String[] row, String name) {
    return row[Arrays.asList(header).indexOf(name)];
  }
}
