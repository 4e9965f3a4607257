/*
 * Part of the Semmed/Esculenta stand-in (stubs.semmed.SemmedServer): the update servers under
 * ORgani of DBvis.ini (/kbl/) that sytedex.semmedupdate calls. Installations named in
 * update/betriebe.txt are known; for them
 * - server.php: "XMLSH<Iname>" schlupdate 1, "XMLT<Iname>" the vets of update/tieraerzte.txt;
 * - serverl.php: "H<Iname> ..." schlupdate 2, "T<Iname> <from> <count>" a page of the suppliers of
 *   update/lieferanten.txt, "S<Iname> <lfbis> ..." that one supplier, "C<Iname> ..." ends the
 *   supplier update of the installation;
 * - serverlsty.php: "H<Iname> ..." schlupdate 4 while update/styria.txt has rows, "T..." pages of
 *   those rows;
 * - serversoft.php: "XMLSH<Iname>" schlupdate 4 while the installation has not ended a supplier
 *   update since update/lieferanten.txt last changed, else 1.
 * Unknown installations get no schlupdate, requests that are no well-formed XML status 500. The
 * ends are kept in target/semmed/update.txt.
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

class UpdateServer {

  static final String[] LIEFERANT = {"blfbis", "bama", "btitel", "bnamea", "bnameb", "badresse",
      "bplz", "bort", "bland", "btelefon", "bfax", "bemail", "bforward", "bnummer", "bama_schw",
      "bama_rind", "bama_kalb", "bama_lamm", "bregion"};
  static final String[] STYRIA = {"blfbis", "bnname", "bstyid", "bringid"};

  private final Path data;
  /** Installation name to the time it last ended a supplier update. */
  private final Map<String, Long> ended = new ConcurrentHashMap<>();

  UpdateServer(HttpServer server, Path data) {
    this.data = data;
    server.createContext("/kbl/", this::handle);
  }

  private void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    String script = path.substring(path.lastIndexOf('/') + 1);
    String[] r = SoapText.request(ex);
    String[] args = r[2].trim().split(" +");
    boolean known = false;
    for (String[] row : StandIn.read(data.resolve("update/betriebe.txt"))) {
      known |= row[0].equals(r[1]);
    }
    String answer = "";
    if (known && script.equals("server.php") && r[0].equals("XMLSH")) {
      answer = SoapText.tag("schlupdate", "1");
    } else if (known && script.equals("server.php") && r[0].equals("XMLT")) {
      for (String[] row : StandIn.read(data.resolve("update/tieraerzte.txt"))) {
        answer += SoapText.tag("Tierarzt", row[1]) + SoapText.tag("Nummer", row[0]);
      }
    } else if (known && script.equals("serverl.php") && r[0].equals("H")) {
      answer = SoapText.tag("schlupdate", "2");
    } else if (known && script.equals("serverl.php") && r[0].equals("T")) {
      answer = page(data.resolve("update/lieferanten.txt"), LIEFERANT, args, null);
    } else if (known && script.equals("serverl.php") && r[0].equals("S")) {
      answer = page(data.resolve("update/lieferanten.txt"), LIEFERANT, args, args[0]);
    } else if (known && script.equals("serverl.php") && r[0].equals("C")) {
      ended.put(r[1], System.currentTimeMillis());
      SoapText.keep(data, "update.txt", "C " + r[1] + r[2]);
      answer = SoapText.tag("schlupdate", "1");
    } else if (known && script.equals("serverlsty.php") && r[0].equals("H")) {
      boolean rows = !StandIn.read(data.resolve("update/styria.txt")).isEmpty();
      answer = SoapText.tag("schlupdate", rows ? "4" : "0");
    } else if (known && script.equals("serverlsty.php") && r[0].equals("T")) {
      answer = page(data.resolve("update/styria.txt"), STYRIA, args, null);
    } else if (known && script.equals("serversoft.php") && r[0].equals("XMLSH")) {
      Long end = ended.get(r[1]);
      long changed = Files.getLastModifiedTime(data.resolve("update/lieferanten.txt")).toMillis();
      answer = SoapText.tag("schlupdate", end == null || end < changed ? "4" : "1");
    }
    SoapText.answer(ex, answer);
  }

  /**
   * The bbauer block of the rows from args[0] on, at most args[1] of them, or of the row whose
   * first value is lfbis.
   */
  private String page(Path file, String[] names, String[] args, String lfbis) throws IOException {
    List<String[]> rows = StandIn.read(file);
    int from = lfbis == null ? Integer.parseInt(args[0]) : 0;
    int count = lfbis == null ? Integer.parseInt(args[1]) : rows.size();
    String bauern = "";
    for (int i = from; i < rows.size() && i < from + count; i++) {
      if (lfbis == null || rows.get(i)[0].equals(lfbis)) {
        String bauer = "";
        for (int j = 0; j < names.length; j++) {
          bauer += SoapText.tag(names[j], rows.get(i)[j]);
        }
        bauern += SoapText.block("BBAUER", bauer);
      }
    }
    return SoapText.block("bbauer", bauern);
  }
}
