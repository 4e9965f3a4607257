/*
 * Stand-in for the VIS portal (https://portal.statistik.at/soap/statistik.at/vis.{prod,test}.extern
 * /services/...) that sytedex.Tierstamm, Bauer, Laborerg and visupload call: BKBHelperSOAP
 * (holeTierstammdaten, holeBetriebsstammdaten, holeLaborergebnisse, holeLaborergebnisseZuBetrieb),
 * PruefberichtService (HoleAgesPruefbericht, the AGES report as base64 PDF) and BKBSOAP (meldeBKB,
 * which keeps every BKB it accepts). Answers from the data files in stubs/data/vis and from the
 * BKBs sent before, in the escaped form the callers cut their values from.
 * Start: scripts/java stubs.vis.VisServer port
 */
package stubs.vis;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import stubs.StandIn;

public class VisServer extends StandIn {

  static final Pattern SERVICE = Pattern.compile(
      "/soap/statistik\\.at/vis\\.(prod|test)\\.extern/services/(BKBHelperSOAP|PruefberichtService|BKBSOAP)");
  static final String ENVELOPE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
      + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>";
  static final String ENVELOPE_END = "</soapenv:Body></soapenv:Envelope>";

  /** The BKBs meldeBKB accepted, by bkbID. */
  private final Map<String, String> gemeldet = new ConcurrentHashMap<>();

  public static void main(String[] args) throws Exception {
    VisServer vis = start(Integer.parseInt(args[0]));
    System.out.println("VIS portal stand-in: http://127.0.0.1:" + vis.getPort());
  }

  /** Starts on 127.0.0.1 (port 0: a free one). */
  public static VisServer start(int port) throws Exception {
    return new VisServer(port);
  }

  private VisServer(int port) throws Exception {
    super("vis", port);
    server.createContext("/soap/statistik.at/", this::handle);
    serve();
  }

  /** The service comes from the path, the operation from the SOAPAction header. */
  private void handle(HttpExchange exchange) throws IOException {
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    Matcher service = SERVICE.matcher(exchange.getRequestURI().getPath());
    String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
    String answer = null;
    try {
      if (service.matches()) {
        answer = answer(service.group(2) + "." + action, body);
      }
    } catch (Exception ex) {
      answer = ENVELOPE + "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + ex
          + "</faultstring></soapenv:Fault>" + ENVELOPE_END;
    }
    int status = answer == null ? 404 : answer.contains("<soapenv:Fault>") ? 500 : 200;
    byte[] bytes = ascii(answer == null ? "Kein Dienst " + exchange.getRequestURI() + " " + action
        : answer).getBytes(StandardCharsets.US_ASCII);
    exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private String answer(String operation, String body) throws Exception {
    switch (operation) {
      case "BKBHelperSOAP.holeTierstammdaten":
        return ret("holeTierstammdaten", stammdaten("tiere.txt", "tierstammdaten", tag(body, "omNr")));
      case "BKBHelperSOAP.holeBetriebsstammdaten":
        return ret("holeBetriebsstammdaten",
            stammdaten("betriebe.txt", "betriebsstammdaten", tag(body, "regNr")));
      case "BKBHelperSOAP.holeLaborergebnisse":
        return ret("holeLaborergebnisse", laborergebnisse(tag(body, "bkbNr"), null, ""));
      case "BKBHelperSOAP.holeLaborergebnisseZuBetrieb":
        String seit = tag(body, "aendTimestamp");
        return ret("holeLaborergebnisseZuBetrieb",
            laborergebnisse(null, tag(body, "regNr"), seit.length() < 10 ? "" : seit.substring(0, 10)));
      case "PruefberichtService.HoleAgesPruefbericht":
        return pruefbericht(tag(body, "bkbNr"));
      case "BKBSOAP.meldeBKB":
        return meldeBKB(body);
      default:
        return null;
    }
  }

  /** The row whose first value is key as escaped elements named by the header, or ID_INVALID. */
  private String stammdaten(String file, String name, String key) throws IOException {
    List<String[]> table = read(data.resolve(file));
    for (String[] row : table.subList(1, table.size())) {
      if (row[0].equals(key)) {
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < row.length; i++) {
          content.append(el(table.get(0)[i], row[i]));
        }
        return wrap(name, content.toString());
      }
    }
    return fehler(key);
  }

  /** The probes of one BKB, or of every BKB of a farm received since the date (yyyy-MM-dd). */
  private String laborergebnisse(String bkbNr, String regNr, String seit) throws IOException {
    Map<String, List<String[]>> bkbs = probes(bkbNr, regNr, seit);
    if (bkbs.isEmpty()) {
      return fehler(bkbNr == null ? regNr : bkbNr);
    }
    StringBuilder content = new StringBuilder();
    for (Map.Entry<String, List<String[]>> bkb : bkbs.entrySet()) {
      StringBuilder probes = new StringBuilder(el("bkbNr", bkb.getKey()) + el("regNr", bkb.getValue().get(0)[1]));
      for (String[] p : bkb.getValue()) {
        probes.append(wrap("probe", el("probenID", p[2]) + el("datumProbeneingang", p[3])
            + el("datumUntersuchungsbeginn", p[4]) + el("omNr", p[5]) + el("material", p[6])
            + wrap("befund", el("ausmass", p[7]) + wrap("detail", el("detailID", p[8]) + el("ausmass", p[9])))
            + el("tkhErgebnis", p[10]) + el("status", p[11])));
      }
      content.append(bkbNr == null ? wrap("laborergebnis", probes.toString()) : probes);
    }
    return wrap("laborergebnisse", content.toString());
  }

  private Map<String, List<String[]>> probes(String bkbNr, String regNr, String seit) throws IOException {
    List<String[]> table = read(data.resolve("labor.txt"));
    return table.subList(1, table.size()).stream()
        .filter(p -> bkbNr != null ? p[0].equals(bkbNr) : p[1].equals(regNr) && p[3].compareTo(seit) >= 0)
        .collect(Collectors.groupingBy(p -> p[0], LinkedHashMap::new, Collectors.toList()));
  }

  /** The AGES report of a BKB with examined (U) probes: a one-page PDF listing them, in base64. */
  private String pruefbericht(String bkbNr) throws IOException {
    List<String> lines = new ArrayList<>(List.of("AGES Pruefbericht BKB " + bkbNr));
    for (String[] p : probes(bkbNr, null, "").getOrDefault(bkbNr, List.of())) {
      if (p[11].equals("U")) {
        lines.add("Probe " + p[2] + " Tier " + p[5] + " " + p[6] + " " + p[8] + ": " + p[10]);
      }
    }
    String content = lines.size() == 1 ? "<ns5:fehler>Kein Pruefbericht zu BKB " + bkbNr + "</ns5:fehler>"
        : "<ns5:pdf>" + Base64.getMimeEncoder().encodeToString(pdf(lines)) + "</ns5:pdf>";
    return ENVELOPE + "<ns5:HoleAgesPruefberichtResponse xmlns:ns5=\"http://statistik.at/namespace/vis/pruefbericht/1#\">"
        + content + "</ns5:HoleAgesPruefberichtResponse>" + ENVELOPE_END;
  }

  static byte[] pdf(List<String> lines) {
    StringBuilder text = new StringBuilder("BT /F1 11 Tf 50 800 Td 16 TL");
    for (String line : lines) {
      text.append(" (").append(line.replaceAll("([()\\\\])", "\\\\$1")).append(") '");
    }
    text.append(" ET");
    String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >>"
            + " /Contents 5 0 R >>",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
    StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
    StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
    for (int i = 0; i < objects.length; i++) {
      xref.append(String.format("%010d 00000 n \n", pdf.length()));
      pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
    }
    pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n")
        .append(pdf.indexOf("xref\n")).append("\n%%EOF\n");
    return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
  }

  /**
   * Keeps a well-formed BKB with a new bkbID whose bestandsBetrieb is a known farm: status 1;
   * otherwise status 0 and the errorMessage. All on one line, as visupload reads only the first.
   */
  private String meldeBKB(String body) throws IOException {
    Matcher xml = Pattern.compile("<xml>(.*)</xml>", Pattern.DOTALL).matcher(body);
    String bkb = xml.find() ? xml.group(1).replace("&lt;", "<").replace("&gt;", ">")
        .replace("&quot;", "\"").replace("&amp;", "&") : "";
    String id = "";
    String fehler = null;
    try {
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new InputSource(new StringReader(bkb)));
      id = text(doc.getElementsByTagName("bkbID"));
      NodeList bestand = doc.getElementsByTagName("bestandsBetrieb");
      String betrieb = bestand.getLength() == 0 ? "" : text(((Element) bestand.item(0))
          .getElementsByTagName("betriebsNr"));
      if (id.isEmpty()) {
        fehler = "BKB ohne bkbID";
      } else if (gemeldet.containsKey(id)) {
        fehler = "BKB " + id + " wurde bereits gemeldet";
      } else if (!betrieb.isEmpty()
          && read(data.resolve("betriebe.txt")).stream().noneMatch(r -> r[0].equals(betrieb))) {
        fehler = "Bestandsbetrieb " + betrieb + " ist ungültig";
      }
    } catch (Exception ex) {
      fehler = "BKB ist kein gültiges XML: " + ex.getMessage();
    }
    if (fehler == null) {
      gemeldet.put(id, bkb);
    }
    return ENVELOPE + "<ns1:meldeBKBResponse xmlns:ns1=\"http://ejb.vis.statistik.at\"><meldeBKBReturn><bkbID>"
        + xmlText(id) + "</bkbID><status>" + (fehler == null ? 1 : 0) + "</status>"
        + (fehler == null ? "" : "<errorMessage>" + xmlText(fehler) + "</errorMessage>")
        + "</meldeBKBReturn></ns1:meldeBKBResponse>" + ENVELOPE_END;
  }

  private static String text(NodeList nodes) {
    return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
  }

  private static String ret(String operation, String content) {
    return ENVELOPE + "<ns1:" + operation + "Response xmlns:ns1=\"http://ejb.vis.statistik.at\"><"
        + operation + "Return>" + content + "</" + operation + "Return></ns1:" + operation + "Response>"
        + ENVELOPE_END;
  }

  private static String fehler(String key) {
    return wrap("fehler", el("code", "ID_INVALID") + el("text", "Keine Daten zu " + key));
  }

  /** An element of the XML that the answer carries as escaped text; no element for no value. */
  private static String el(String name, String value) {
    return value.isEmpty() ? "" : wrap(name, xmlText(xmlText(value)));
  }

  private static String wrap(String name, String content) {
    return "&lt;" + name + "&gt;" + content + "&lt;/" + name + "&gt;";
  }
}
