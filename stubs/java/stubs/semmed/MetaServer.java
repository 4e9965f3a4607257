/*
 * Part of the Semmed/Esculenta stand-in (stubs.semmed.SemmedServer): the metadata update server
 * (SoapMup of DBvis.ini, /esau/esculenta2/servermu.php) that sytedex.semmedmedau calls. The users
 * of meta/benutzer.txt and the slaughterhouses of meta/schlachthoefe.txt are due for an
 * installation until it ends their update after the file last changed. An installation sends
 * its database id; a blank one is a new database, which gets everything in full.
 * - "A<Iname>, <db id>": updateSchwein 01 when the users are due and the id is set, else 00;
 *   "B<Iname>, <from>" ten users from there; "C..." ends the user update (01);
 * - "D<Iname>, <db id>": updateSchwein 01 when the users are due and the id is blank, else 00;
 *   "E<Iname>, <from>" ten users from there;
 * - "F<Iname>, <db id>": updatesh 1 (set id) or 2 (blank id) when the slaughterhouses are due,
 *   else 0; "G<Iname> <n>" ten slaughterhouses from the n-th (0: the first); "H..." ends them (01).
 * The ends are kept in target/semmed/meta.txt.
 */
package stubs.semmed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.StandIn;

class MetaServer {

  static final String[] BENUTZER = {"tid", "tuser", "tpw", "ttyp", "tmaid", "tdevfu", "tadmi",
      "terfa", "terca"};
  static final String[] SCHLACHTHOF = {"tid", "tagent", "tname1", "tname2", "tname3", "tadress",
      "tplz", "tort", "tland", "ttell", "tlfbis", "tatmn", "tgemn", "tgem", "tbez", "tzulass"};

  private final Path data;
  /** "C" or "H" and the installation name to the time that update was last ended. */
  private final Map<String, Long> ended = new ConcurrentHashMap<>();

  MetaServer(HttpServer server, Path data) {
    this.data = data;
    server.createContext("/esau/esculenta2/servermu.php", this::handle);
  }

  private void handle(HttpExchange ex) throws IOException {
    String[] r = SoapText.request(ex);
    String arg = r[2].replace(",", " ").trim();
    boolean neu = arg.isEmpty();
    String answer = "";
    switch (r[0]) {
      case "A":
      case "D":
        boolean full = r[0].equals("D");
        answer = SoapText.tag("updateSchwein", due("C", r[1]) && neu == full ? "01" : "00");
        break;
      case "F":
        answer = SoapText.tag("updatesh", !due("H", r[1]) ? "0" : neu ? "2" : "1");
        break;
      case "B":
      case "E":
        answer = SoapText.block("updateTarzt",
            list("meta/benutzer.txt", "TIERARZT", BENUTZER, Integer.parseInt(arg)));
        break;
      case "G":
        int n = Integer.parseInt(arg);
        answer = SoapText.block("updateschl",
            list("meta/schlachthoefe.txt", "SCHLACHTH", SCHLACHTHOF, Math.max(n - 1, 0)));
        break;
      case "C":
      case "H":
        ended.put(r[0] + r[1], System.currentTimeMillis());
        SoapText.keep(data, "meta.txt", r[0] + " " + r[1] + r[2]);
        answer = SoapText.tag("updateSchwein", "01");
        break;
      default:
    }
    SoapText.answer(ex, answer);
  }

  /** Whether the installation has not ended this update since its file last changed. */
  private boolean due(String end, String iname) throws IOException {
    String file = end.equals("C") ? "meta/benutzer.txt" : "meta/schlachthoefe.txt";
    Long at = ended.get(end + iname);
    return at == null || at < Files.getLastModifiedTime(data.resolve(file)).toMillis();
  }

  /** Ten rows of a file from the given one on, each an entry; users carry their count. */
  private String list(String file, String entry, String[] names, int from) throws IOException {
    List<String[]> rows = StandIn.read(data.resolve(file));
    String list = "";
    for (int i = from; i < rows.size() && i < from + 10; i++) {
      String fields = "";
      for (int j = 0; j < names.length; j++) {
        fields += SoapText.tag(names[j], rows.get(i)[j]);
      }
      if (entry.equals("TIERARZT")) {
        fields += SoapText.tag("tcount", String.valueOf(i + 1));
      }
      list += SoapText.block(entry, fields);
    }
    return list;
  }
}
