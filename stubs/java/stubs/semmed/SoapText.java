/*
 * Part of the Semmed/Esculenta stand-in (stubs.semmed.SemmedServer): the SOAP text of the send,
 * update and metadata servers. The sytedex classes post a getQuote envelope whose symbol holds
 * the request ("<letters><Iname><rest>") and cut their values out of the answer's escaped tags
 * ("&amp;lt;name&amp;gt;value&amp;lt;/name&amp;gt;"); these helpers read the one (as XML, as a SOAP
 * server does) and write the other, and keep the requests received.
 */
package stubs.semmed;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SoapText {

  static final Pattern REQUEST = Pattern.compile("([A-Z]*)(\\d*)(.*)", Pattern.DOTALL);

  /** The request of a symbol: [letters, Iname, rest]; a body that is no envelope gets a fault (500). */
  static String[] request(HttpExchange ex) throws IOException {
    String symbol;
    try {
      symbol = LookupServers.symbol(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    } catch (Exception e) {
      ex.sendResponseHeaders(500, -1);
      ex.close();
      throw new IOException("kein SOAP-Envelope: " + e.getMessage());
    }
    Matcher m = REQUEST.matcher(symbol);
    m.matches();
    return new String[] {m.group(1), m.group(2), m.group(3)};
  }

  /** One escaped tag as the callers search it. */
  static String tag(String name, String value) {
    return block(name,
        value.replace("&", "&amp;amp;").replace("<", "&amp;lt;").replace(">", "&amp;gt;"));
  }

  /** A tag around tags. */
  static String block(String name, String inner) {
    return "&amp;lt;" + name + "&amp;gt;" + inner + "&amp;lt;/" + name + "&amp;gt;";
  }

  static void answer(HttpExchange ex, String result) throws IOException {
    byte[] b = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SOAP-ENV:Envelope"
        + " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
        + " xmlns:ns1=\"urn:xmethods-sde-quotes\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
        + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><SOAP-ENV:Body>"
        + "<ns1:getQuoteResponse><Result xsi:type=\"xsd:string\">" + result
        + "</Result></ns1:getQuoteResponse></SOAP-ENV:Body></SOAP-ENV:Envelope>")
        .getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
    ex.sendResponseHeaders(200, b.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(b);
    }
  }

  /** Appends a received request to the store file (target/semmed/name of the project). */
  static synchronized void keep(Path data, String name, String line) throws IOException {
    Path store = data.resolve("../../../target/semmed").normalize();
    Files.createDirectories(store);
    Files.writeString(store.resolve(name), line.replace("\n", " ") + "\n",
        StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
  }
}
