/*
 * Reads and writes string values under HKEY_CURRENT_USER by running the reg tool and scanning its
 * merged output; root turns the one accepted hive constant into the "HKCU\" prefix and rejects any
 * other.
 */
package sytedex;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Zeichenketten unter HKEY_CURRENT_USER lesen und schreiben, ueber reg.exe (nur unter Windows).
 */
public class WinRegistry {

  public static final int HKEY_CURRENT_USER = 0x80000001;

  private String root(int hkey) {
    if (hkey != HKEY_CURRENT_USER)
      throw new IllegalArgumentException("hkey=" + hkey);
    return "HKCU\\";
  }

  /**
   * Liefert den Wert oder null, wenn er fehlt; IllegalAccessException, wenn reg.exe den Zugriff
   * verweigert.
   */
  public String readString(int hkey, String key, String valueName) throws Exception {
    Process p = new ProcessBuilder("reg", "query", root(hkey) + key, "/v", valueName)
        .redirectErrorStream(true).start();
    BufferedReader rd = new BufferedReader(new InputStreamReader(p.getInputStream()));
    String result = null;
    String line;
    while ((line = rd.readLine()) != null) {
      int pos = line.indexOf("REG_SZ");
      // pos + 6 skips the six letters of "REG_SZ", so a line "  Pfad    REG_SZ    C:\x" yields
      // "C:\x"; a later matching line replaces an earlier result.
      if (line.trim().startsWith(valueName) && pos != -1)
        result = line.substring(pos + 6).trim();
      // Leaving off the first letter matches "Access" and "access" alike; this exception leaves
      // before waitFor.
      if (line.indexOf("ccess is denied") != -1)
        throw new IllegalAccessException(line.trim());
    }
    p.waitFor();
    return result;
  }

  public void writeStringValue(int hkey, String key, String valueName, String value) throws Exception {
    Process p = new ProcessBuilder("reg", "add", root(hkey) + key, "/v", valueName, "/t", "REG_SZ",
        "/d", value, "/f").redirectErrorStream(true).start();
    // Drains the output so reg cannot stall on a full pipe before waitFor; /f overwrites an
    // existing value without a prompt.
    p.getInputStream().readAllBytes();
    if (p.waitFor() != 0)
      throw new IllegalAccessException("reg add " + key + "\\" + valueName);
  }
}
