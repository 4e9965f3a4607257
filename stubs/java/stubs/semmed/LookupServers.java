/*
 * Stand-in for the Semmed/Esculenta servers that sytedex asks for data (host "Soaps" of DBvis.ini):
 * the start server (SoapStart, esculstart), the BKB server (BKBget, semmedbkb), the dispo server
 * /dispo/bkbv002.php (esculentadispo) and the check page /esau/client1.php (vistestnn meStat).
 * Answers from the files in stubs/data/semmed/start, bkb and dispo, in the double-escaped form
 * that the callers' parsers cut ("&amp;lt;tag&amp;gt;", umlauts as "&amp;#214;").
 */
package stubs.semmed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

import stubs.StandIn;

class LookupServers {

  static final String START = "/esau/startserv.php";
  static final String BKB = "/bttir/bkbv001.php";
  static final String DISPO = "/dispo/bkbv002.php";
  static final String CHECK = "/esau/client1.php";
  /** Records per answer of the D, E and N requests; esculstart asks for the next page after 10. */
  static final int PAGE = 10;
  static final Pattern SYMBOL = Pattern.compile("<symbol[^>]*>(.*?)</symbol>", Pattern.DOTALL);

  private final Path data;
  /** Requests answered so far, by path. */
  private final Map<String, AtomicInteger> asked = new TreeMap<>();

  private LookupServers(Path data) {
    this.data = data;
  }

  static void register(HttpServer server, Path data) {
    LookupServers lookup = new LookupServers(data);
    for (String path : new String[] {START, BKB, DISPO, CHECK}) {
      lookup.asked.put(path, new AtomicInteger());
      server.createContext(path, lookup::handle);
    }
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getHttpContext().getPath();
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    Matcher symbol = SYMBOL.matcher(body);
    String answer;
    int status = 200;
    try {
      if (path.equals(CHECK)) {
        answer = check();
      } else if (!symbol.find()) {
        throw new IllegalArgumentException("kein symbol");
      } else if (path.equals(START)) {
        answer = soap("urn:xmethods-sde-quotes", "getQuoteResponse", "return", start(symbol(body)));
      } else {
        String[] request = (path.equals(DISPO) ? symbol(body) : symbol.group(1)).trim().split(" +", 2);
        String value = path.equals(DISPO) && request[0].equals("LFB") ? dispo(request[1])
            : path.equals(BKB) && request[0].equals("BKB") ? esc(esc(bkb(request[1])))
            : path.equals(BKB) && request[0].equals("LIS") ? esc(esc(bkbList()))
            : null;
        if (value == null) {
          throw new IllegalArgumentException("unbekannte Anfrage " + symbol.group(1));
        }
        answer = soap("urn:xmethods-bkb", "bkbreadResponse", "bkbget", value);
      }
      asked.get(path).incrementAndGet();
    } catch (Exception ex) {
      status = 500;
      answer = soap("http://schemas.xmlsoap.org/soap/envelope/", "Fault", "faultstring", esc(String.valueOf(ex.getMessage())));
    }
    byte[] bytes = answer.getBytes(StandardCharsets.US_ASCII);
    exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  /** The text of the symbol element, the request read as XML as a SOAP server reads it. */
  static String symbol(String body) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    return factory.newDocumentBuilder().parse(new InputSource(new StringReader(body)))
        .getElementsByTagName("symbol").item(0).getTextContent();
  }

  /**
   * The symbol is the request letter, the installation's Iname and its arguments: G user pw (Iname
   * and user not parted), D|E|N from (0, then the running number of the next record), S user,
   * P database id.
   */
  private String start(String symbol) throws IOException {
    String iname = "";
    for (String[] db : rows("start/datenbanken.txt")) {
      if (symbol.startsWith(db[0], 1) && db[0].length() > iname.length()) {
        iname = db[0];
      }
    }
    if (iname.isEmpty()) {
      throw new IllegalArgumentException("unbekannte Installation " + symbol);
    }
    String arg = symbol.substring(1 + iname.length()).trim();
    List<String[]> users = installation("start/tieraerzte.txt", iname);
    switch (symbol.charAt(0)) {
      case 'G':
        int space = arg.lastIndexOf(' ');
        String ok = "00";
        for (String[] user : users) {
          if (space > 0 && user[2].equals(arg.substring(0, space)) && user[3].equals(arg.substring(space + 1))) {
            ok = "01";
          }
        }
        return esc(esc(tag("Schwein", ok)));
      case 'D':
        return esc(esc(page("updateTarzt", "TIERARZT", "start/tieraerzte.txt", users, arg)));
      case 'E':
        return esc(esc(page("updateRool", "USRROOL", "start/rollen.txt",
            installation("start/rollen.txt", iname), arg)));
      case 'N':
        return esc(esc(page("updateschl", "SCHLACHTH", "start/schlachthoefe.txt",
            installation("start/schlachthoefe.txt", iname), arg)));
      case 'S':
        String dbid = "";
        for (String[] user : users) {
          if (user[2].equals(arg)) {
            dbid = installation("start/datenbanken.txt", iname).get(0)[1];
          }
        }
        return esc(esc(tag("updateTarzt", dbid)));
      case 'P':
        String prefixes = "";
        for (String[] db : installation("start/datenbanken.txt", iname)) {
          if (db[1].equals(arg)) {
            prefixes = tag("tid", db[2]) + tag("tuser", db[3]);
          }
        }
        return esc(esc(tag("updateTarzt", prefixes)));
      default:
        throw new IllegalArgumentException("unbekannte Anfrage " + symbol);
    }
  }

  /**
   * The records from "from" on (0 and 1 the first, n the n-th), at most PAGE, each with the file's
   * columns after INAME as tags; users also carry tcount, their running number.
   */
  private String page(String outer, String inner, String file, List<String[]> records, String from)
      throws IOException {
    String[] header = header(file);
    StringBuilder page = new StringBuilder();
    int first = Math.max(Integer.parseInt(from) - 1, 0);
    for (int i = first; i < records.size() && i < first + PAGE; i++) {
      StringBuilder record = new StringBuilder();
      for (int c = 1; c < header.length; c++) {
        record.append(tag(header[c], records.get(i)[c]));
      }
      if (inner.equals("TIERARZT")) {
        record.append(tag("tcount", "" + (i + 1)));
      }
      page.append(tag(inner, record.toString()));
    }
    return tag(outer, page.toString());
  }

  /** One BKB with all its columns, or an empty BKB tag when the server has none of that number. */
  private String bkb(String number) throws IOException {
    for (String[] bkb : rows("bkb/bkb.txt")) {
      if (bkb[0].equals(number.trim())) {
        return record(header("bkb/bkb.txt"), bkb);
      }
    }
    return tag("BKB", "");
  }

  /** Every BKB the server holds. */
  private String bkbList() throws IOException {
    StringBuilder list = new StringBuilder();
    for (String[] bkb : rows("bkb/bkb.txt")) {
      list.append(record(header("bkb/bkb.txt"), bkb));
    }
    return tag("BKBLISTE", list.toString());
  }

  private static String record(String[] header, String[] row) {
    StringBuilder record = new StringBuilder();
    for (int c = 0; c < header.length; c++) {
      record.append(tag(header[c].toLowerCase(), row[c]));
    }
    return tag("BKB", record.toString());
  }

  /** The quality programmes (1 to 5, two digits, comma-separated) whose flag is not 0. */
  private String dispo(String lfbis) throws IOException {
    List<String> programmes = new ArrayList<>();
    for (String[] row : rows("dispo/dispo.txt")) {
      for (int p = 1; p < row.length; p++) {
        if (row[0].equals(lfbis.trim()) && !row[p].equals("0")) {
          programmes.add("0" + p);
        }
      }
    }
    return String.join(",", programmes);
  }

  private String check() throws IOException {
    StringBuilder page = new StringBuilder("<html><body><h1>Semmed</h1>");
    for (String[] db : rows("start/datenbanken.txt")) {
      page.append("<p>Installation ").append(db[0]).append(": Datenbank ").append(db[1]).append(", ")
          .append(installation("start/tieraerzte.txt", db[0]).size()).append(" Benutzer, ")
          .append(installation("start/schlachthoefe.txt", db[0]).size()).append(" Schlachth&ouml;fe</p>");
    }
    asked.forEach((path, n) -> page.append("<p>").append(path).append(": ").append(n).append("</p>"));
    return page.append("</body></html>").toString();
  }

  private static String soap(String ns, String method, String part, String value) {
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SOAP-ENV:Envelope "
        + "xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"" + ns + "\" "
        + "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
        + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><SOAP-ENV:Body>"
        + "<ns1:" + method + "><" + part + " xsi:type=\"xsd:string\">" + value + "</" + part + ">"
        + "</ns1:" + method + "></SOAP-ENV:Body></SOAP-ENV:Envelope>";
  }

  private static String tag(String name, String value) {
    return "<" + name + ">" + value + "</" + name + ">";
  }

  /** XML-escapes text, characters beyond ASCII as numeric references. */
  static String esc(String text) {
    StringBuilder out = new StringBuilder();
    for (char c : text.toCharArray()) {
      out.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;"
          : c > 127 ? "&#" + (int) c + ";" : String.valueOf(c));
    }
    return out.toString();
  }

  private List<String[]> installation(String file, String iname) throws IOException {
    List<String[]> rows = new ArrayList<>();
    for (String[] row : rows(file)) {
      if (row[0].equals(iname)) {
        rows.add(row);
      }
    }
    return rows;
  }

  private String[] header(String file) throws IOException {
    return StandIn.read(data.resolve(file)).get(0);
  }

  private List<String[]> rows(String file) throws IOException {
    List<String[]> rows = StandIn.read(data.resolve(file));
    return rows.subList(1, rows.size());
  }
}
