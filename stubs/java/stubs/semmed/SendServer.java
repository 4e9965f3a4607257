/*
 * Part of the Semmed/Esculenta stand-in (stubs.semmed.SemmedServer): the send servers that take
 * the rows of the server's tables. The Semmed send server (SoapFa and SoapFb of DBvis.ini,
 * /europ/semmed) serves sytedex.semmedsend, the SFU send server (SoapEsc, /esau/semmed/serversn.php)
 * serves sytedex.semmedsfusend. "X<Iname> <code>" answers the tables of that code from
 * send/tabellen.txt, "X<Iname>" the status (rind 1: no transmission open), "B<Iname> <db id>"
 * opens a transmission, "D<Iname>INSERT INTO <table> (...) VALUES (...)" is one row (updateSchwein
 * 0, or E when it is no row of a listed table), "C<Iname> <db id>" closes it. B, D and C are kept
 * in target/semmed/send.txt and sfu.txt.
 */
package stubs.semmed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stubs.StandIn;

class SendServer {

  static final String[] PATHS = {"/europ/semmed", "/esau/semmed/serversn.php"};
  static final String[] STORES = {"send.txt", "sfu.txt"};

  private final Path data;
  /** Installation names with a transmission begun and not yet closed. */
  private final Set<String> open = ConcurrentHashMap.newKeySet();

  SendServer(HttpServer server, Path data) {
    this.data = data;
    for (int i = 0; i < PATHS.length; i++) {
      String store = STORES[i];
      server.createContext(PATHS[i], ex -> handle(ex, store));
    }
  }

  private void handle(HttpExchange ex, String store) throws IOException {
    String[] request = SoapText.request(ex);
    String iname = request[1];
    String answer = "";
    if (request[0].equals("X") && request[2].isBlank()) {
      answer = SoapText.tag("rind", open.contains(iname) ? "0" : "1");
    } else if (request[0].equals("X")) {
      String[] tables = tables(request[2].trim());
      for (int i = 0; i < 12; i++) {
        answer += SoapText.tag("table" + (i + 1), i < tables.length ? tables[i] : " ");
      }
    } else if (request[0].equals("B") || request[0].equals("C")) {
      if (request[0].equals("B")) {
        open.add(iname);
      } else {
        open.remove(iname);
      }
      SoapText.keep(data, store, request[0] + " " + iname + request[2]);
      answer = SoapText.tag("updateSchwein", "0");
    } else if (request[0].equals("D")) {
      String table = request[2].matches("(?s)INSERT INTO \\w+ \\(.*\\) VALUES \\(.*\\)")
          ? request[2].substring(12, request[2].indexOf(' ', 12)) : "";
      boolean listed = false;
      for (String[] row : StandIn.read(data.resolve("send/tabellen.txt"))) {
        listed |= Arrays.asList(row[1].split(" ")).contains(table);
      }
      if (listed) {
        SoapText.keep(data, store, "D " + iname + " " + request[2]);
      }
      answer = SoapText.tag("updateSchwein", listed ? "0" : "E");
    }
    SoapText.answer(ex, answer);
  }

  /** The tables of a code in send/tabellen.txt ("code|TABLE TABLE ..."), none for others. */
  private String[] tables(String code) throws IOException {
    for (String[] row : StandIn.read(data.resolve("send/tabellen.txt"))) {
      if (row[0].equals(code)) {
        return row[1].split(" ");
      }
    }
    return new String[0];
  }
}
