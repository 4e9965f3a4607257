package sytedex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.eama.EamaServer;
import stubs.oefk.OefkServer;
import stubs.vis.VisServer;

/**
 * Animal, farm, lab and BKB jobs (S2 to S9, S11 to S14, S25) of a vistestnn process, and its timer
 * tasks (S30, S34) run by Task in a child JVM, against the eAMA, VIS portal and OEFK stand-ins
 * and the real database. Rows use BKBs OFK.*.2024.VIS*, the keys of the stand-ins' data files.
 */
class VisJobsTest {

    /**
     * LIKE pattern covering every BKB the tests use, such as OFK.SFU.2024.VIS5 and
     * OFK.LAB.2024.VIS1; clean deletes by it.
     */
    static final String KEYS = "OFK.%.2024.VIS%";
    static EamaServer eama;
    static VisServer vis;
    static OefkServer oefk;
    static String[] jvm;
    static Path work;
    static int port;
    /**
     * One connection for the class; with JDBC's default auto-commit, each statement is visible to
     * the server right away.
     */
    static Connection db;

    @BeforeAll
    static void start() throws Exception {
        assertEquals(0, new ProcessBuilder("scripts/firebird").inheritIO().start().waitFor());
        eama = EamaServer.start(0, 1800);
        vis = VisServer.start(0);
        oefk = OefkServer.start(0);
        jvm = new String[] {"-DEAMA_URL=http://127.0.0.1:" + eama.getPort() + "/servlet/eama",
                "-DVIS_PORTAL=http://127.0.0.1:" + vis.getPort(), "-DOEFK_SERVER=http://127.0.0.1:" + oefk.getPort()};
        String ini = Files.readString(Path.of("src/main/server/DBvis.ini"));
        StringBuilder pw = new StringBuilder();
        // Each character of the DBw value is shifted up by 16 code points to form the password;
        // the user comes from DBname and the URL from Database.
        ini("DBw", ini).chars().forEach(c -> pw.append((char) (c + 16)));
        db = DriverManager.getConnection(ini("Database", ini), ini("DBname", ini), pw.toString());
        // Cleaning before the server starts keeps open BKBs from earlier runs out of what it takes
        // at its start.
        clean();
        work = Files.createTempDirectory("vis");
        // i -> i leaves the ini unchanged; only the jvm options are added.
        port = VistestnnTest.start(work, i -> i, jvm);
    }

    @AfterAll
    static void stop() throws Exception {
        // Servers stop before clean, so no job writes test rows after they are deleted.
        VistestnnTest.stopServers();
        clean();
        db.close();
        eama.stop();
        vis.stop();
        oefk.stop();
    }

    static String ini(String key, String ini) {
        // (?m) anchors at each line and \r?$ drops a Windows line ending, so the first line for
        // the key wins; with no such line, find is false and group throws IllegalStateException.
        Matcher m = Pattern.compile("(?m)^" + key + "=(.*?)\r?$").matcher(ini);
        m.find();
        return m.group(1);
    }

    static void clean() throws SQLException {
        // Deletes follow the joins from the deepest rows up: orders by probe, then probes and
        // invoice recipients by lab, then labs, animals and BKBs by BKB.
        sql("DELETE FROM SFU_SENDUNTERSAUFTR WHERE ID_PROBE IN (SELECT P.ID FROM SFU_SENDPROBE P JOIN SFU_SENDLABOR L"
                + " ON P.ID_LABOR = L.ID WHERE L.BKB LIKE ?)", KEYS);
        for (String t : new String[] {"SFU_SENDPROBE", "SFU_SENDRECHEMPF"}) {
            sql("DELETE FROM " + t + " WHERE ID_LABOR IN (SELECT ID FROM SFU_SENDLABOR WHERE BKB LIKE ?)", KEYS);
        }
        for (String t : new String[] {"SFU_SENDLABOR", "SFU_SENDEINZELTIER", "SFU_SENDEBKB"}) {
            sql("DELETE FROM " + t + " WHERE BKB LIKE ?", KEYS);
        }
        sql("DELETE FROM SFU_PROBEN WHERE PROBENBKB LIKE ?", KEYS);
    }

    /**
     * Returns the update count, or for a RETURNING statement the first column of its single row,
     * e.g. a new SFU_SENDLABOR ID.
     */
    static int sql(String sql, Object... values) throws SQLException {
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            if (!sql.contains("RETURNING")) {
                return ps.executeUpdate();
            }
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    // the columns of the row of a table by BKB (SFU_PROBEN: PROBENBKB)
    static List<String> row(String table, String bkb, String columns) {
        // SFU_PROBEN is keyed by PROBENBKB, the other tables by BKB.
        String key = table.equals("SFU_PROBEN") ? "PROBENBKB" : "BKB";
        try (PreparedStatement ps = db.prepareStatement("SELECT " + columns + " FROM " + table + " WHERE " + key + " = ?")) {
            ps.setString(1, bkb);
            try (ResultSet rs = ps.executeQuery()) {
                List<String> values = new ArrayList<>();
                // Only the first row is read; if there is none, reading a column fails and the
                // SQLException becomes an IllegalStateException.
                rs.next();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    values.add(rs.getString(i));
                }
                return values;
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 100 polls 200 ms apart, about 20 s; it returns without asserting, so the
        // caller's next assertions decide.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(200);
        }
    }

    // calls send until the BKB has the expected STATUS and ERRORMSG, offering it again while not:
    // servers of other test runs on the shared database take open BKBs too (the first at their start)
    static void sent(String bkb, List<String> expected, Callable<?> send) throws Exception {
        // Up to 20 rounds, each resetting STATUS to O and calling send again, before the final
        // assertion.
        for (int i = 0; i < 20 && !expected.equals(row("SFU_SENDEBKB", bkb, "STATUS, ERRORMSG")); i++) {
            sql("UPDATE SFU_SENDEBKB SET STATUS = 'O' WHERE BKB = ?", bkb);
            send.call();
        }
        assertEquals(expected, row("SFU_SENDEBKB", bkb, "STATUS, ERRORMSG"));
    }

    // an open SFU BKB of farm lfbis with one animal and its SFU finding
    static void sfuBkb(String bkb, String lfbis) throws SQLException {
        // An open SFU header for one cattle animal of farm lfbis, followed by its animal row with
        // finding K01.
        sql("INSERT INTO SFU_SENDEBKB (BKB, BKBTYP, DATUM, TIERART, ANZAHL_TIERE, ERZEUGER_LFBIS) VALUES (?, 'SFU',"
                + " '2024-05-02', 'RI', 1, ?)", bkb, lfbis);
        sql("INSERT INTO SFU_SENDEINZELTIER (BKB, OHRMARKE, SCHLACHTNUMMER, PRBKATEG, GESCHLECHT, GEBURTSDATUM, KKTYP,"
                + " KLASSTID, ERGEBNIS, KKDATUM) VALUES (?, 'AT123456789', 101, 'KU', 'W', '2021-03-12', 'SFU', 'K01', '0',"
                + " '2024-05-02')", bkb);
    }

    // the Laborerg thread runs only when ASESTAT.TXT reads Done
    static void awaitLaborergIdle() throws InterruptedException {
        await(() -> {
            try {
                // startsWith rather than equals, since the file ends with a line break.
                return Files.readString(work.resolve("ASESTAT.TXT")).startsWith("Done");
            } catch (IOException e) {
                return false;
            }
        });
    }

    // one line command; the answer's lines up to "@END" (or the first lines only)
    static List<String> send(String line, int... first) throws IOException {
        try (Socket s = new Socket("127.0.0.1", port)) {
            s.setSoTimeout(30000);
            // The platform's default charset is used both ways here.
            s.getOutputStream().write((line + "\r\n").getBytes());
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            List<String> lines = new ArrayList<>();
            // @END itself is not added; a null line means the server closed first, and the lines
            // read so far go into the error.
            for (String l = in.readLine(); !"@END".equals(l); l = in.readLine()) {
                if (l == null) throw new IOException("no @END after " + lines);
                lines.add(l);
                // With first given, reading stops after that many lines, so send("OEuser", 1)
                // returns one line without waiting for @END.
                if (first.length > 0 && lines.size() == first[0]) break;
            }
            return lines;
        }
    }

    static String get(String path) throws IOException {
        try (Socket s = new Socket("127.0.0.1", port)) {
            s.setSoTimeout(30000);
            // The whole response, headers included, as text in the default charset, read until the
            // server closes.
            s.getOutputStream().write(("GET " + path + " HTTP/1.0\r\n\r\n").getBytes());
            return new String(s.getInputStream().readAllBytes());
        }
    }

    // runs Task with these names once in a child JVM in its own working folder
    static Object task(String... names) throws Exception {
        // TaskRun runs each name in order within one child JVM.
        return java("sytedex.TaskRun", names);
    }

    // runs the main class with these arguments in a child JVM in the tasks' working folder
    static Object java(String main, String... names) throws Exception {
        // The folder is work's sibling with "-task" appended, and every call reuses and overwrites
        // it.
        Path dir = Files.createDirectories(work.resolveSibling(work.getFileName() + "-task"));
        Files.copy(work.resolve("DBvis.ini"), dir.resolve("DBvis.ini"), StandardCopyOption.REPLACE_EXISTING);
        // A copy of the server's ini and ASESTAT.TXT set to Done, the state a timer job starts
        // from.
        Files.writeString(dir.resolve("ASESTAT.TXT"), "Done\n");
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        command.addAll(List.of(jvm));
        command.addAll(List.of("-cp", Path.of("target/test-classes").toAbsolutePath() + ":" + Path.of("target/classes")
                .toAbsolutePath() + ":" + Files.readString(Path.of("target/classpath.txt")).trim(), main));
        command.addAll(List.of(names));
        // The child must exit with 0; its combined output stays in out.txt for later checks.
        assertEquals(0, new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("out.txt").toFile()).start().waitFor());
        // Returning null lets a call serve as a Callable in sent.
        return null;
    }

    @Test
    void auserStoresTheAmaUser() throws IOException { // S7
        assertEquals(List.of("ASE|AMA"), send("AUser 1234567 1234567"));
        // The stored name and password read 2345678 where 1234567 was given, each followed by a
        // NUL.
        assertTrue(Files.readString(work.resolve("Vislog.ini")).endsWith("Name;2345678\0\r\nPW;2345678\0\r\nVI;0\r\n"));
    }

    @Test
    void tierGivesAmaThenVisLinesOnceAmaIsOn() throws IOException { // S2
        send("AUser 1234567 1234567");
        // The se page request switches on ea and sa, after which Tier starts with AMA lines.
        assertTrue(get("/se.html?ea=ea&sa=sa&send=Anfrage+senden").startsWith("HTTP/1.0 200 OK"));
        List<String> tier = send("Tier AT456789123");
        // The first twelve lines come in a fixed order; the VIS lines after VQU are checked only
        // as a set.
        assertEquals(List.of("AQU|AMA", "ATA|Rind", "ALF|7654321", "AGB|17.01.2022", "AGS|M", "AHR|BV", "ANR|PI",
                "AST|nicht tauglich", "ABK|nicht abgekalbt", "AVE|frei", "AVS|20.03.2024 Schlachtung", "VQU|VIS"),
                tier.subList(0, 12));
        assertTrue(tier.containsAll(List.of("VTA|RI", "VTB|2024-03-20", "VGS|M", "VRA|BVXPI", "VMU|AT345678912")), "" + tier);
        // XX2 must give exactly the same lines as Tier.
        assertEquals(tier, send("XX2 AT456789123"));
    }

    @Test
    void vtierGivesVisLines() throws IOException { // S3
        List<String> tier = send("VTier AT234567891");
        assertEquals(List.of("VQU|VIS", "VGB|2022-05-04", "VOM|AT234567891"), tier.subList(0, 3));
        assertTrue(tier.containsAll(List.of("VTA|RI", "VKT|ST", "VGS|M", "VRA|FLXCH", "VRB|CH", "VMU|AT123456789",
                "VVA|AT555666777")), "" + tier);
        // An unknown ear tag gives no lines at all.
        assertEquals(List.of(), send("VTier AT000000000"));
    }

    @Test
    void bauerAndX12GiveVisFarmLines() throws IOException { // S4
        List<String> bauer = List.of("VQU|VIS", "VLF|1234567", "VRG|Huber Maria", "VST|Dorfstraße", "VHN|5", "VPZ|4820",
                "VOR|Bad Ischl", "VGM|40702", "VLA|AT", "VNN|Huber", "VVN|Maria");
        assertEquals(bauer, send("Bauer 1234567"));
        assertEquals(bauer, send("X12 1234567"));
        // An unknown farm gives only the VIS source line.
        assertEquals(List.of("VQU|VIS"), send("Bauer 9999999"));
    }

    @Test
    void atierGivesAmaLines() throws IOException { // S5
        send("AUser 1234567 1234567");
        assertEquals(List.of("AQU|AMA", "ATA|Rind", "ALF|1234567", "AGB|04.05.2022", "AGS|M", "AHR|FL", "ANR|CH",
                "AST|AMA-Gütesiegel tauglich", "ABK|nicht abgekalbt", "AVE|frei", "AVS|"), send("ATier AT234567891"));
    }

    @Test
    void atiereGivesTierinfo() throws IOException { // S6
        send("AUser 1234567 1234567");
        // The ear tag is given with a space after AT here.
        assertEquals(List.of("QU|AMA", "Rind", "20.09.2020", "weiblich", "7654321"), send("ATiere- AT 345678912"));
    }

    @Test
    void oeuserSynchronisesTheUsers() throws IOException { // S8
        // Only the first line is read, @ERROR, while soapQe.tmp shows the request carried the user
        // name.
        assertEquals(List.of("@ERROR"), send("OEuser", 1));
        assertTrue(Files.readString(work.resolve("soapQe.tmp")).contains("<userName>fleischuntersucher2</userName>"));
    }

    @Test
    void oepStatusGivesTheOefkError() throws IOException { // S9
        assertEquals(List.of("Tier AT234567891 ist beim Betrieb 1234567 nicht gemeldet"), send("OEpStatus OFK.SFU.2024.VIS7"));
        assertEquals(List.of("Kein error bekannt"), send("OEpStatus OFK.SFU.2024.VIS8"));
    }

    @Test
    void labGivesEachProbeAndUpdatesSfuProben() throws Exception { // S11
        sql("INSERT INTO SFU_PROBEN (PROBENBKB) VALUES ('OFK.LAB.2024.VIS1')");
        // Each probe is listed with its status and an @ENDofList marker; SFU_PROBEN keeps the last
        // probe's line as ERG_TEXT.
        String second = "|P-VIS1-2|2024-05-02|2024-05-03|AT234567891|Blut|1|BVD|1";
        assertEquals(List.of("|P-VIS1-1|2024-05-02|2024-05-03|AT123456789|Blut|1|BVD|0", "@Status: U", "@ENDofList",
                second, "@Status: U", "@ENDofList"), send("Lab OFK.LAB.2024.VIS1"));
        assertEquals(List.of("R", "U", "P", second), row("SFU_PROBEN", "OFK.LAB.2024.VIS1", "STATUS, LAST_VISSTATUS, ERGEBNIS, ERG_TEXT"));
        // An unknown lab BKB answers @ERROR.
        assertEquals(List.of("@ERROR"), send("Lab OFK.LAB.2024.NONE"));
    }

    // two Laborerg made one after the other, as Lab, pdfLab and tLab do; the first asks for its number
    static class TwoLaborerg {
        public static void main(String[] bkb) {
            Laborerg first = new Laborerg(bkb[0]);
            new Laborerg(bkb[1]);
            System.out.print(first.pLaborerg(bkb[0]));
        }
    }

    @Test
    void eachLaborergFetchesItsOwnNumber() throws Exception { // S11, S12, S13
        java("sytedex.VisJobsTest$TwoLaborerg", "OFK.LAB.2024.VIS1", "OFK.LAB.2024.VIS2");
        String out = Files.readString(work.resolveSibling(work.getFileName() + "-task").resolve("out.txt"));
        // Only the first BKB's probe may appear in the output.
        assertTrue(out.contains("P-VIS1-1") && !out.contains("P-VIS2-1"), out);
    }

    @Test
    void pdfLabWritesTheReport() throws Exception { // S12
        sql("INSERT INTO SFU_PROBEN (PROBENBKB) VALUES ('OFK.LAB.2024.VIS2')");
        awaitLaborergIdle();
        // pdfLab answers first; the PDF and the PRUEFBERICHT flag come later, so the flag is
        // polled for.
        assertEquals(List.of("Hole Laborpdf", ""), send("pdfLab OFK.LAB.2024.VIS2"));
        Path pdf = work.resolve("pdf/OFKLAB2024VIS2.pdf");
        await(() -> "J".equals(row("SFU_PROBEN", "OFK.LAB.2024.VIS2", "PRUEFBERICHT").get(0)));
        // The stored path uses backslashes, unlike the file path checked on disk.
        assertEquals(List.of("J", "\\pdf\\OFKLAB2024VIS2.pdf"), row("SFU_PROBEN", "OFK.LAB.2024.VIS2", "PRUEFBERICHT, QUELLE_PRUEFBERICHT"));
        String text = Files.readString(pdf, StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF-") && text.contains("Probe P-VIS2-1 Tier AT345678912"), text);
    }

    @Test
    void tLabFetchesResultsReportsAndOefkChecks() throws Exception { // S13
        sql("INSERT INTO SFU_PROBEN (PROBENBKB) VALUES ('OFK.LAB.2024.VIS3')");
        // Two already-sent SFU BKBs give tLab's OEFK check one known error and one clean result.
        sql("INSERT INTO SFU_SENDEBKB (BKB, BKBTYP, STATUS) VALUES ('OFK.SFU.2024.VIS7', 'SFU', 'S')");
        sql("INSERT INTO SFU_SENDEBKB (BKB, BKBTYP, STATUS) VALUES ('OFK.SFU.2024.VIS8', 'SFU', 'S')");
        awaitLaborergIdle();
        assertEquals(List.of(), send("tLab"));
        // Polls until VIS8's OEFK_ERRORCODE has moved off -1 and the lab report flag reads J.
        await(() -> !row("SFU_SENDEBKB", "OFK.SFU.2024.VIS8", "OEFK_ERRORCODE").get(0).equals("-1")
                && "J".equals(row("SFU_PROBEN", "OFK.LAB.2024.VIS3", "PRUEFBERICHT").get(0)));
        assertEquals(List.of("R", "N", "J"), row("SFU_PROBEN", "OFK.LAB.2024.VIS3", "STATUS, ERGEBNIS, PRUEFBERICHT"));
        assertTrue(Files.exists(work.resolve("pdf/OFKLAB2024VIS3.pdf")));
        // The OEFK error text and code are copied to ERRORMSG and ERROR_CODE, with source O.
        assertEquals(List.of("12", "Tier AT234567891 ist beim Betrieb 1234567 nicht gemeldet", "12", "O"),
                row("SFU_SENDEBKB", "OFK.SFU.2024.VIS7", "OEFK_ERRORCODE, ERRORMSG, ERROR_CODE, ERROR_QUELLE"));
        assertEquals(List.of("0"), row("SFU_SENDEBKB", "OFK.SFU.2024.VIS8", "OEFK_ERRORCODE"));
    }

    @Test
    void labsAndLabsaSendOpenBkbsToVis() throws Exception { // S14
        sfuBkb("OFK.SFU.2024.VIS5", "1234567");
        // Labs must send farm 1234567's BKB with no error message.
        sent("OFK.SFU.2024.VIS5", List.of("S", ""), () -> send("Labs")); // the first open BKB of the table
        sfuBkb("OFK.SFU.2024.VIS6", "9999999");
        // Labsa must mark farm 9999999's BKB as E with the VIS error text.
        sent("OFK.SFU.2024.VIS6", List.of("E", "Bestandsbetrieb 9999999 ist ungueltig"), () -> send("Labsa"));
    }

    @Test
    void labsSendsNamesAndRefersFindingsToTheirAnimals() throws Exception { // S14
        // Farm "-" stands for no farm number, so the producer's name and address are sent instead.
        sfuBkb("OFK.SFU.2024.VIS12", "-");
        sql("UPDATE SFU_SENDEBKB SET ERZEUGER_NACHNAME = 'Huber & Co', ERZEUGER_PLZ = '4820', ERZEUGER_LAND = 'AT'"
                + " WHERE BKB = 'OFK.SFU.2024.VIS12'");
        // first by ear tag (tinf_1), second by slaughter number
        sql("INSERT INTO SFU_SENDEINZELTIER (BKB, OHRMARKE, SCHLACHTNUMMER, PRBKATEG, GESCHLECHT, GEBURTSDATUM, KKTYP,"
                + " KLASSTID, ERGEBNIS, KKDATUM) VALUES ('OFK.SFU.2024.VIS12', 'AT023456789', 102, 'KU', 'W', '2021-03-12',"
                + " 'SFU', 'K02', '0', '2024-05-02')");
        sent("OFK.SFU.2024.VIS12", List.of("S", ""), () -> send("Labs"));
        String xml = Files.readString(work.resolve("xmlout.xml"));
        // xmlout.xml holds the message with its inner XML escaped, and finding K02 refers to
        // tinf_1.
        assertTrue(xml.contains("tinf_1\"/&gt;&lt;feststellung&gt;&lt;klCode&gt;K02"), xml);
    }

    @Test
    void esPageSendsAnOpenLabBkb() throws Exception { // S25
        sql("INSERT INTO SFU_SENDEBKB (BKB, BKBTYP, DATUM, TIERART, ANZAHL_TIERE, KOMMENTAR, REF_BKB, ERZEUGER_LFBIS)"
                + " VALUES ('OFK.LAB.2024.VIS9', 'LAB', '2024-05-02', 'RI', 1, 'Blutprobe', 'OFK.SFU.2024.VIS11', '1234567')");
        sql("INSERT INTO SFU_SENDEINZELTIER (BKB, OHRMARKE, SCHLACHTNUMMER, PRBKATEG, GESCHLECHT, GEBURTSDATUM)"
                + " VALUES ('OFK.SFU.2024.VIS11', 'AT123456789', 102, 'KU', 'W', '2021-03-12')");
        // RETURNING IDs chain the lab, its invoice recipient, its probe and the probe's order.
        int labor = sql("INSERT INTO SFU_SENDLABOR (BKB, LABOR) VALUES ('OFK.LAB.2024.VIS9', 'AGES Linz') RETURNING ID");
        sql("INSERT INTO SFU_SENDRECHEMPF (ID_LABOR, NACHNAME) VALUES (?, 'Schlachthof Wels GmbH')", labor);
        int probe = sql("INSERT INTO SFU_SENDPROBE (ID_LABOR, PROBEN_ID, MATERIAL) VALUES (?, 'P-VIS9-1', 'Blut') RETURNING ID", labor);
        sql("INSERT INTO SFU_SENDUNTERSAUFTR (ID_PROBE, KKATTYP, KRANKHEIT) VALUES (?, 'PRB', 'BVD')", probe);
        // The es page's va form sends the open LAB BKB.
        sent("OFK.LAB.2024.VIS9", List.of("S", ""), () -> get("/es.html?va=va&send=Anfrage+senden"));
    }

    @Test
    void schweinderlAndMuhkuhTimersSendOpenBkbs() throws Exception { // S30
        sfuBkb("OFK.SFU.2024.VIS10", "7654321");
        // Both timer names run one after the other in one child JVM on each round.
        sent("OFK.SFU.2024.VIS10", List.of("S", ""), () -> task("Schweinderl", "Muhkuh"));
    }

    @Test
    void agesDataTimerFetchesLabResults() throws Exception { // S34
        sql("INSERT INTO SFU_PROBEN (PROBENBKB) VALUES ('OFK.LAB.2024.VIS4')");
        // AgesData must fetch VIS4's result and set STATUS F, LAST_VISSTATUS S and ERG_TEXT.
        task("AgesData");
        assertEquals(List.of("F", "S", "|P-VIS4-1|2024-05-10|AT123456789|Blut|1|BVD|0"),
                row("SFU_PROBEN", "OFK.LAB.2024.VIS4", "STATUS, LAST_VISSTATUS, ERG_TEXT"));
    }
}
