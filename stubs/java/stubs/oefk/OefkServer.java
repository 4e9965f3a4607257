/*
 * Stand-in for the OEFK service (https://soapdb.example/soap_test/service/OfkzOrgZ-Z_V0.3Port)
 * that sytedex.Oefuser (synchronizeUsers) and sytedex.Oefprobe (getBkbStatus) call. Answers from
 * the data files in stubs/data/oefk: the users of a location, the OEFK check of a BKB.
 * Start: scripts/java stubs.oefk.OefkServer port
 */
package stubs.oefk;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.xml.sax.InputSource;

import stubs.StandIn;

public class OefkServer extends StandIn {

  static final String PATH = "/soap_test/service/OfkzOrgZ-Z_V0.3Port";
  static final String NS = "http://capeconnect:OfkzOrgZ-Z_V0.3:OfkzOrgZ-Z_V0.3PortType";

  public static void main(String[] args) throws Exception {
    OefkServer oefk = start(Integer.parseInt(args[0]));
    System.out.println("OEFK stand-in: http://127.0.0.1:" + oefk.getPort() + PATH);
  }

  /** Starts on 127.0.0.1 (port 0: a free one). */
  public static OefkServer start(int port) throws Exception {
    return new OefkServer(port);
  }

  private OefkServer(int port) throws Exception {
    super("oefk", port);
    server.createContext(PATH, this::handle);
    serve();
  }

  /**
   * The operation comes from the SOAPAction header; a request that is no well-formed XML gets a
   * Fault, as from a SOAP server; the values are read by their tags.
   */
  private void handle(HttpExchange exchange) throws IOException {
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
    String content;
    int status = 200;
    String fault = "Unbekannte Operation " + action;
    try {
      DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(body)));
    } catch (Exception e) {
      action = "";
      fault = "Kein wohlgeformtes XML: " + e.getMessage();
    }
    if (action.equals("synchronizeUsers")) {
      content = users(tag(body, "locationLfbis"));
    } else if (action.equals("getBkbStatus")) {
      content = bkbStatus(tag(body, "bkbId"));
    } else {
      status = 500;
      content = "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>"
          + xmlText(fault) + "</faultstring></soapenv:Fault>";
    }
    String answer = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv="
        + "\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>" + content
        + "</soapenv:Body></soapenv:Envelope>";
    byte[] bytes = ascii(answer).getBytes(StandardCharsets.US_ASCII);
    exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private String users(String location) throws IOException {
    StringBuilder users = new StringBuilder();
    List<String[]> table = read(data.resolve("benutzer.txt"));
    for (String[] row : table.subList(1, table.size())) {
      if (row[0].equals(location)) {
        users.append("<user>");
        for (int i = 1; i < row.length; i++) {
          users.append('<').append(table.get(0)[i]).append('>').append(xmlText(row[i]))
              .append("</").append(table.get(0)[i]).append('>');
        }
        users.append("</user>");
      }
    }
    return "<synchronizeUsersResponse xmlns=\"" + NS + "\"><StdSynchronizeUserResponseMsg><locationLfbis>"
        + xmlText(location) + "</locationLfbis>" + (users.length() > 0 ? users
        : "<errorCode>1</errorCode><errorDesc>Standort " + xmlText(location) + " ist unbekannt</errorDesc>")
        + "</StdSynchronizeUserResponseMsg></synchronizeUsersResponse>";
  }

  /**
   * The status record as escaped text. Laborerg.zerk_oefkcode and vistestnn's OEpStatus cut each
   * value from its escaped start tag up to a double-escaped closing marker (&amp;lt;/bkbnR,
   * &amp;lt;/errorc, &amp;lt;/errort), so the values end in those. No error: bkbId only.
   */
  private String bkbStatus(String bkbId) throws IOException {
    String code = "99";
    String desc = "BKB " + bkbId + " ist der OEFK nicht bekannt";
    List<String[]> table = read(data.resolve("bkbstatus.txt"));
    for (String[] row : table.subList(1, table.size())) {
      if (row[0].equals(bkbId)) {
        code = row[1];
        desc = row[2];
      }
    }
    String status = "&lt;bkbId&gt;" + xmlText(xmlText(bkbId)) + "&amp;lt;/bkbnR&amp;gt;";
    if (!code.isEmpty()) {
      status += "&lt;errorCode&gt;" + code + "&amp;lt;/errorcode&amp;gt;&lt;errorDesc&gt;"
          + xmlText(xmlText(desc)) + "&amp;lt;/errortext&amp;gt;";
    }
    return "<getBkbStatusResponse xmlns=\"" + NS + "\"><return>&lt;bkbStatus&gt;" + status
        + "&lt;/bkbStatus&gt;</return></getBkbStatusResponse>";
  }
}
