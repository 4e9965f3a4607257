package sytedex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.semmed.SemmedServer;

/**
 * A vistestnn process whose DBvis.ini points Soaps= at the Semmed stand-in, against the real
 * database: S10, S19 (Semmed server check), S20, S21, S22.
 */
class SemmedLookupTest {

    static SemmedServer semmed;
    static Process server;
    static Path work;
    static int port;

    @BeforeAll
    static void startServers() throws Exception {
        assertEquals(0, new ProcessBuilder("scripts/firebird").inheritIO().start().waitFor());
        semmed = SemmedServer.start(0);
        work = Files.createTempDirectory("semmed");
        port = VistestnnTest.start(work, ini -> ini.replace("Soaps=127.0.0.1:8193", "Soaps=127.0.0.1:" + semmed.getPort()));
        // Taken out of VistestnnTest.STARTED and kept here; stopServers destroys it.
        server = VistestnnTest.STARTED.remove(VistestnnTest.STARTED.size() - 1);
        VistestnnTest.awaitStartThreads(work);
        awaitAsestat("Done");
    }

    @AfterAll
    static void stopServers() throws InterruptedException {
        server.destroyForcibly().waitFor();
        semmed.stop();
    }

    static void awaitAsestat(String state) throws Exception {
        // Up to 150 checks 200 ms apart, about 30 seconds; the file must equal the state plus one
        // newline. A missing file throws at once.
        for (int i = 0; i < 150 && !Files.readString(work.resolve("ASESTAT.TXT")).equals(state + "\n"); i++) {
            Thread.sleep(200);
        }
        assertEquals(state + "\n", Files.readString(work.resolve("ASESTAT.TXT")));
    }

    static Connection db() throws Exception {
        String ini = Files.readString(Path.of("src/main/server/DBvis.ini"));
        StringBuilder pw = new StringBuilder();
        // Greedy (?s).* makes the last DBw= line win if the key occurs more than once; each of its
        // characters is raised by 16 to give the password.
        for (char c : ini.replaceAll("(?s).*DBw=([^\r\n]*).*", "$1").toCharArray()) {
            pw.append((char) (c + 16));
        }
        Properties p = new Properties();
        p.setProperty("user", "SYSDBA");
        p.setProperty("password", pw.toString());
        p.setProperty("charSet", "UTF-8");
        return DriverManager.getConnection(ini.replaceAll("(?s).*Database=([^\r\n]*).*", "$1"), p);
    }

    // the rows of a query, columns joined with "|"
    static List<String> query(String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection c = db(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            while (rs.next()) {
                // A null first column throws here; later nulls are appended as the text "null".
                StringBuilder row = new StringBuilder(rs.getString(1));
                for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) row.append('|').append(rs.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    static void update(String sql) throws Exception {
        try (Connection c = db(); Statement s = c.createStatement()) {
            s.executeUpdate(sql);
        }
    }

    @Test
    void meStartWritesUsersRolesSlaughterhousesAndIds() throws Exception { // S22
        // Clears this test's ID ranges so leftovers of an earlier run cannot match.
        update("DELETE FROM SYS_USER WHERE ID BETWEEN 7001 AND 7012");
        update("DELETE FROM SYS_USRROLES WHERE USERID BETWEEN 7001 AND 7012");
        update("DELETE FROM SCHLACHHOEFE WHERE ID IN (7101, 7102) OR LFBIS IN ('9700101', '9700102')");
        // A wrong password still answers Started; only ASESTAT.TXT reports the failure, and no
        // user rows are written.
        assertEquals(List.of("Started"), VistestnnTest.send(port, "meStart hgruber falsch"));
        awaitAsestat("USERNAME/PASSWORD FALSCH");
        assertEquals(List.of(), query("SELECT ID FROM SYS_USER WHERE ID BETWEEN 7001 AND 7012"));

        assertEquals(List.of("Started"), VistestnnTest.send(port, "meStart hgruber gr7001"));
        awaitAsestat("Done");
        List<String> users = query("SELECT ID, USERNAME, PASSWORT, USERTYP, MAID, DEVFU, USERADMIN, TERFA, USERPWC, GESPERRT"
                + " FROM SYS_USER WHERE ID BETWEEN 7001 AND 7012 ORDER BY ID");
        assertEquals(12, users.size(), users.toString()); // two pages of D
        assertEquals("7001|hgruber|gr7001|1|11|1|0|TA-4711|0|0", users.get(0));
        assertEquals("7012|admin|ad7012|4|22|1|1||1|0", users.get(11));
        List<String> roles = query("SELECT USERID, ROLEID FROM SYS_USRROLES WHERE USERID BETWEEN 7001 AND 7012 ORDER BY USERID");
        assertEquals(12, roles.size(), roles.toString()); // the first role of each user only
        assertEquals("7001|TIERARZT", roles.get(0));
        assertEquals("7012|ADMIN", roles.get(11));
        assertEquals(List.of("7101|8007161|Fleischhof Mürztal|GmbH||Hauptstraße 12|8680|Mürzzuschlag|AT|03852 2211|9700101"
                + "|AT-1101|62141|Mürzzuschlag|Bruck-Mürzzuschlag|AT 60101 EG", "7102|Schlachthof Ötscherland|9700102"),
                List.of(query("SELECT * FROM SCHLACHHOEFE WHERE ID = 7101").get(0),
                        query("SELECT ID, NAME1, LFBIS FROM SCHLACHHOEFE WHERE ID = 7102").get(0)));
        assertEquals(List.of("17"), query("SELECT DBID_NAME FROM SYS"));
        assertEquals(List.of("ABRECHNUNGSMODUL|J", "BKB_KUERZEL|MZB", "LEISTUNGSMODUL|J", "SH_KUERZEL|MZ"),
                query("SELECT PARAMNAME, PARAMVALUE FROM SFU_PARAM WHERE PARAMNAME IN"
                        + " ('SH_KUERZEL', 'BKB_KUERZEL', 'LEISTUNGSMODUL', 'ABRECHNUNGSMODUL') ORDER BY PARAMNAME"));
    }

    @Test
    void meStartOfAnInstallationWithoutRolesWithAnAmpersandInThePassword() throws Exception { // S22
        update("DELETE FROM SYS_USER WHERE ID = 7201");
        String ini = Files.readString(work.resolve("DBvis.ini"));
        // The work copy of the ini is changed only for this call and put back in finally.
        Files.writeString(work.resolve("DBvis.ini"), ini.replace("Iname=600", "Iname=700"));
        // Emptied so awaitAsestat cannot take the Done left by an earlier run.
        Files.writeString(work.resolve("ASESTAT.TXT"), "");
        try {
            assertEquals(List.of("Started"), VistestnnTest.send(port, "meStart fkogler ko&7201"));
            awaitAsestat("Done");
        } finally {
            Files.writeString(work.resolve("DBvis.ini"), ini);
        }
        assertEquals(List.of("7201|fkogler"), query("SELECT ID, USERNAME FROM SYS_USER WHERE ID = 7201"));
    }

    @Test
    void meBkbAndMeLBkbAnswerFromTheBkbServer() throws Exception { // S20, S21
        // The reply text, read back as UTF-8 from its ISO-8859-1 bytes, turns "Pöllauer" readable
        // again.
        String bkb = new String(VistestnnTest.send(port, "meBkb 7201003 x").get(0).getBytes(StandardCharsets.ISO_8859_1),
                StandardCharsets.UTF_8);
        assertTrue(bkb.startsWith("&amp;lt;BKB&amp;gt;&amp;lt;bkb&amp;gt;7201003&amp;lt;/bkb&amp;gt;&amp;lt;bkbtyp&amp;gt;FUS"), bkb);
        assertTrue(bkb.contains("&amp;gt;Pöllauer&amp;lt;"), bkb);
        String list = VistestnnTest.send(port, "meLBkb").get(0);
        assertTrue(list.startsWith("&amp;lt;BKBLISTE&amp;gt;") && list.contains("7201001") && list.contains("7201002")
                && list.contains("7201003"), list);
    }

    @Test
    void lfbislAsksTheDispoServerOrAfterLfbissTheDatabase() throws Exception { // S10
        update("DELETE FROM LIEFERANTEN WHERE LFBIS = '9807701'");
        // One supplier row with fixed AMA flags, removed again in finally.
        update("INSERT INTO LIEFERANTEN (LFBIS, AMA, AMA_SCHWEIN, AMA_RIND, AMA_KALB, AMA_LAMM) VALUES ('9807701', 0, 1, 0, 1, 0)");
        try {
            assertEquals(List.of("01,03"), VistestnnTest.send(port, "Lfbisl 9807701"));
            // After Lfbiss the same number is answered from the database, giving another code
            // list; an unknown number gives an empty line.
            assertEquals(List.of("Done: Database Locla"), VistestnnTest.send(port, "Lfbiss"));
            assertEquals(List.of("02,04"), VistestnnTest.send(port, "Lfbisl 9807701"));
            assertEquals(List.of(""), VistestnnTest.send(port, "Lfbisl 9807799"));
        } finally {
            assertEquals(List.of("Done: Database Nordwerk"), VistestnnTest.send(port, "Lfbiss"));
            update("DELETE FROM LIEFERANTEN WHERE LFBIS = '9807701'");
        }
    }

    @Test
    void meStatChecksTheSemmedServer() throws Exception { // S19
        assertEquals("SDSO|TRUE", VistestnnTest.send(port, "meStat").get(8));
        int semmedPort = semmed.getPort();
        semmed.stop();
        try {
            assertEquals("SDSO|PROXYERROR", VistestnnTest.send(port, "meStat").get(8));
        } finally {
            // Restarted on the same port, since the running server keeps that address from its
            // ini.
            semmed = SemmedServer.start(semmedPort);
        }
    }
}
