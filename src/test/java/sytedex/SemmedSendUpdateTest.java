package sytedex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.semmed.SemmedServer;

/**
 * Sending, updates and metadata against a fresh Semmed stand-in for each test and the real
 * database: a vistestnn process (S15, S16, S17, S26, S27, S29) and Task runs in a JVM of their own
 * (S31, S32, S33). VIS sending is off (Intsoap=0); the server starts with no Semmed server
 * (Soaps=127.0.0.1:1), so its start's timer jobs send and update nothing.
 */
class SemmedSendUpdateTest {

    /**
     * The checked-in ini: sql reads the database URL and password from it, and task copies it,
     * with Soaps rewritten, into each child's folder.
     */
    static final Path INI = Path.of("src/main/server/DBvis.ini");
    /**
     * The server's working folder, shared by all tests; its DBvis.ini is rewritten before each
     * test, and its ASESTAT.TXT is read after each test.
     */
    static Path work;
    static int port;
    /**
     * Taken out of VistestnnTest.STARTED, so this class alone ends it in stopServer.
     */
    static Process server;
    SemmedServer semmed;

    /** Runs one timer job as Task in the working folder, as the server's timers do. */
    public static void main(String[] args) {
        // Only the first argument is used; Task runs in the child's working directory, which task
        // set up with its own DBvis.ini and ASESTAT.TXT.
        new Task(args[0]).run();
    }

    @BeforeAll
    static void startServer() throws Exception {
        // The scripts/firebird helper must exit with 0 before anything touches the database; its
        // output goes to the test's console.
        assertEquals(0, new ProcessBuilder("scripts/firebird").inheritIO().start().waitFor());
        work = Files.createTempDirectory("semmed2");
        // Both ini edits apply before the process starts, so timer jobs run at start use them too.
        port = VistestnnTest.start(work, ini -> ini.replace("Intsoap=1", "Intsoap=0").replace("8193", "1"));
        // The process just started is the last entry of the shared list; removing it here hands
        // ownership to this class.
        server = VistestnnTest.STARTED.remove(VistestnnTest.STARTED.size() - 1);
        // Waiting for the start threads keeps their work from overlapping the first test.
        VistestnnTest.awaitStartThreads(work);
    }

    @AfterAll
    static void stopServer() throws InterruptedException {
        // waitFor after destroyForcibly makes sure the process has ended before the class
        // finishes.
        server.destroyForcibly().waitFor();
    }

    @BeforeEach
    void startSemmed() throws Exception {
        semmed = SemmedServer.start(0);
        Files.writeString(work.resolve("DBvis.ini"), ini(Files.readString(work.resolve("DBvis.ini"))));
    }

    @AfterEach
    void stopSemmed() throws Exception {
        awaitDone(work);
        semmed.stop();
    }

    String ini(String ini) {
        return ini.replace("Intsoap=1", "Intsoap=0").replaceAll("Soaps=[^\r\n]*", "Soaps=127.0.0.1:" + semmed.getPort());
    }

    // runs the statement with its values; the rows of a result, columns joined with "|"
    static List<String> sql(String sql, Object... values) throws Exception {
        String ini = Files.readString(INI);
        // With (?s) the greedy leading .* spans lines, so the last DBw= line's value replaces the
        // whole text; each of its characters is then shifted up by 16 code points.
        String pw = ini.replaceAll("(?s).*DBw=([^\r\n]*).*", "$1").chars().mapToObj(c -> "" + (char) (c + 16))
                .collect(Collectors.joining());
        List<String> rows = new ArrayList<>();
        // A new connection for every call, as SYSDBA, with the URL taken from the last Database=
        // line in the same way; under JDBC's default auto-commit each statement is committed on
        // its own.
        try (Connection c = DriverManager.getConnection(ini.replaceAll("(?s).*Database=([^\r\n]*).*", "$1"), "SYSDBA", pw);
                PreparedStatement s = c.prepareStatement(sql)) {
            // JDBC parameters are 1-based, hence i + 1.
            for (int i = 0; i < values.length; i++) s.setObject(i + 1, values[i]);
            // execute is true only when there is a result set, so INSERT, UPDATE and DELETE give
            // an empty list, while INSERT ... RETURNING gives its one row.
            if (s.execute()) {
                ResultSet rs = s.getResultSet();
                while (rs.next()) {
                    // The leading "" turns a NULL first column into the text null; later NULLs
                    // append as null too, so (81, NULL) becomes "81|null".
                    StringBuilder row = new StringBuilder("" + rs.getString(1));
                    for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) row.append('|').append(rs.getString(i));
                    rows.add(row.toString());
                }
            }
        }
        return rows;
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Up to 300 polls 200 ms apart, about a minute; the final call is asserted, so a condition
        // that is never met fails the test.
        for (int i = 0; i < 300 && !done.call(); i++) Thread.sleep(200);
        assertTrue(done.call());
    }

    static void awaitDone(Path dir) throws Exception {
        // trim drops the line ending written after Done.
        await(() -> Files.readString(dir.resolve("ASESTAT.TXT")).trim().equals("Done"));
    }

    // a line command; the answer up to the line ending in "@END", lines joined with "\n"
    static String cmd(int port, String line) throws Exception {
        try (Socket s = new Socket("127.0.0.1", port)) {
            // Each command uses its own connection; the 60 s read timeout turns a silent server
            // into a failure.
            s.setSoTimeout(60000);
            // ISO-8859-1 maps each byte to one char in both directions.
            s.getOutputStream().write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            // Lines are read until one ends with @END, which stays in the result: a one-line
            // answer looks like "G@END", and a two-line one like "1\n@END".
            String answer = in.readLine();
            while (!answer.endsWith("@END")) answer += "\n" + in.readLine();
            return answer;
        }
    }

    static String get(String path) throws Exception {
        try (Socket s = new Socket("127.0.0.1", port)) {
            // A plain HTTP/1.0 GET; the whole response, status line and headers included, is read
            // until the server closes.
            s.getOutputStream().write(("GET " + path + " HTTP/1.0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            return new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    // what the stand-in was sent, kept in target/semmed
    static String kept(String file) throws Exception {
        return Files.readString(Path.of("target/semmed", file));
    }

    static String bkb(String job) throws Exception {
        // nanoTime makes each BKB unique, so rows left in the shared database by earlier runs
        // never match, e.g. S27-<nanos>.
        String bkb = job + "-" + System.nanoTime();
        // One header row and one animal with ear tag AT42; assertSent looks for both.
        sql("INSERT INTO SFU_SENDEBKB (BKB, BKBTYP, DATUM) VALUES (?, 'SFU', CURRENT_DATE)", bkb);
        sql("INSERT INTO SFU_SENDEINZELTIER (BKB, OHRMARKE, KKTYP) VALUES (?, 'AT42', 'SFU')", bkb);
        return bkb;
    }

    static void assertSent(String bkb) throws Exception {
        // The animal row's SOAP_SEND is polled until it reads S; only then are the header's STATUS
        // and SOAP_SEND and the kept text checked.
        await(() -> sql("SELECT SOAP_SEND FROM SFU_SENDEINZELTIER WHERE BKB = ?", bkb).equals(List.of("S")));
        assertEquals(List.of("S|S"), sql("SELECT STATUS, SOAP_SEND FROM SFU_SENDEBKB WHERE BKB = ?", bkb));
        assertTrue(kept("sfu.txt").contains("INSERT INTO SFU_SENDEBKB (ID_SRV,BKB,BKBTYP,STATUS,DATUM,"));
        // The kept animal values must hold this BKB directly followed by the ear tag AT42.
        assertTrue(kept("sfu.txt").contains(",'" + bkb + "','AT42',"));
    }

    static String schlachttag(String typ) throws Exception {
        // With RETURNING ID, sql gives the new row's ID as text in a one-row list.
        return sql("INSERT INTO SCHLACHTTAGE (DATUM, TYP, MAILSTATUS) VALUES (CURRENT_DATE, ?, 'A') RETURNING ID", typ).get(0);
    }

    static void assertSentDay(String id) throws Exception {
        // The ID comes back as text and is bound as an Integer.
        assertEquals(List.of("S"), sql("SELECT SOAP_SEND FROM SCHLACHTTAGE WHERE ID = ?", Integer.valueOf(id)));
        // Lines in send.txt carry a "D 600 " prefix before the statement; the match stops after
        // the ID, so the date's format is not checked.
        assertTrue(kept("send.txt").contains("D 600 INSERT INTO SCHLACHTTAGE (ID,DATUM,TYP,MAILSTATUS,SOAP_SEND) VALUES (" + id + ","));
    }

    // a timer job in a folder of its own, with ASESTAT.TXT "Done"
    void task(String name) throws Exception {
        Path dir = Files.createTempDirectory("task");
        Files.writeString(dir.resolve("DBvis.ini"), ini(Files.readString(INI)));
        Files.writeString(dir.resolve("ASESTAT.TXT"), "Done\n");
        // Project classes come first, then the dependency list from target/classpath.txt, joined
        // with ':' as the path separator.
        String cp = Path.of("target/classes").toAbsolutePath() + ":" + Path.of("target/test-classes").toAbsolutePath()
                + ":" + Files.readString(Path.of("target/classpath.txt")).trim();
        // The child runs this class's main with the job name, and stdout and stderr both go to
        // out.txt in the job's folder.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", cp,
                "sytedex.SemmedSendUpdateTest", name).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("out.txt").toFile()).start();
        // The job must end within two minutes and leave ASESTAT.TXT reading Done again.
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        assertEquals("Done", Files.readString(dir.resolve("ASESTAT.TXT")).trim());
    }

    @Test
    void sfusoapSendsTheSfuTablesOnTheNextLoop() throws Exception { // S15
        String bkb = bkb("S15");
        // Sfusoap answers G right away; the sending follows later, so assertSent polls for it.
        assertEquals("G@END", cmd(port, "Sfusoap"));
        assertSent(bkb);
    }

    @Test
    void meExitSendsAndExitsOnlyWithoutNoExit() throws Exception { // S16
        String bkb = bkb("S16");
        String day = schlachttag("R");
        // meExit answers before it sends, and the Alive answer shows the server still running
        // afterwards.
        assertEquals("Finish&Going @END", cmd(port, "meExit"));
        assertEquals("1\n@END", cmd(port, "Alive")); // NoExit=1: sent, then on
        assertSent(bkb);
        assertSentDay(day);

        Path other = Files.createTempDirectory("semmed2");
        // A second server in its own folder with NoExit=0; this one must exit with code 0 and
        // write Exit to ASESTAT.TXT.
        int otherPort = VistestnnTest.start(other, ini -> ini.replace("8193", "1").replace("NoExit=1", "NoExit=0"));
        Process exiting = VistestnnTest.STARTED.remove(VistestnnTest.STARTED.size() - 1);
        VistestnnTest.awaitStartThreads(other);
        assertEquals("Finish&Going @END", cmd(otherPort, "meExit"));
        assertTrue(exiting.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, exiting.exitValue());
        assertEquals("Exit", Files.readString(other.resolve("ASESTAT.TXT")).trim());
    }

    @Test
    void meMetaupStoresUsersAndSlaughterhouses() throws Exception { // S17
        // Deleting the rows with IDs 8801 and 8802 first means only this metadata run can bring
        // them back.
        sql("DELETE FROM SYS_USER WHERE ID IN (8801, 8802)");
        sql("DELETE FROM SCHLACHHOEFE WHERE ID IN (8801, 8802)");
        // SYS is shared by the whole database, so its DBID_NAME is saved here and written back at
        // the end.
        String id = sql("SELECT DBID_NAME FROM SYS").get(0);
        sql("UPDATE SYS SET DBID_NAME = ''"); // a new database: users and slaughterhouses in full
        assertEquals("Started\n@END", cmd(port, "meMetaup"));
        // meMetaup answers Started and stores later, so the test polls for the slaughterhouse rows
        // before reading the users.
        await(() -> sql("SELECT ID FROM SCHLACHHOEFE WHERE ID IN (8801, 8802)").size() == 2);
        // SELECT * joined with '|', so the order and number of SYS_USER's columns are part of this
        // check.
        assertEquals(List.of("8801|meta.gruber|g8801pw|1|12|0|0|ERF01|0|0", "8802|meta.leitner|l8802pw|2|13|1|1|ERF02|1|0"),
                sql("SELECT * FROM SYS_USER WHERE ID IN (8801, 8802) ORDER BY ID"));
        assertEquals(List.of("8753|Fohnsdorf|62045|AT 61045 EG"),
                sql("SELECT PLZ, ORT, GEMEINDENUMMER, ZULASSUNGSNR FROM SCHLACHHOEFE WHERE ID = 8801"));
        sql("UPDATE SYS SET DBID_NAME = ?", id);
    }

    @Test
    void seeUpdatesVetsSuppliersStyriaAndMetadata() throws Exception { // S26
        // Rows the see page loads are deleted first, so every check shows what this run wrote.
        sql("DELETE FROM TIERAERZTE WHERE TANR IN (81, 8802)");
        sql("DELETE FROM VET_KENNZEICHEN WHERE ID = 81");
        sql("DELETE FROM LIEFERANTEN WHERE LFBIS STARTING WITH '88000'");
        sql("DELETE FROM SCHLACHHOEFE WHERE ID IN (8801, 8802)");
        get("/see.html?vi=vi&send=Anfrage+senden");
        // vi loads the vets, where CHCVA equals TANR in both rows, and VET_KENNZEICHEN gets the
        // first vet's name.
        assertEquals(List.of("81|Dr. Maria Gruber|81", "8802|Dr. Josef Leitner|8802"),
                sql("SELECT TANR, TANAME, CHCVA FROM TIERAERZTE WHERE TANR IN (81, 8802) ORDER BY TANR"));
        assertEquals(List.of("Dr. Maria Gruber"), sql("SELECT BEZEICHNUNG FROM VET_KENNZEICHEN WHERE ID = 81"));
        get("/see.html?via=via&send=Anfrage+senden");
        // via loads the suppliers; a blank TITEL comes back as a single space, not null.
        assertEquals(List.of("8800001|Ing.|Huber Johann|1|1|0|1|0|Steiermark", "8800002| |Maier Anna|0|0|1|0|0|Oberoesterreich",
                "8800003| |Berger Franz|1|1|1|1|1|Niederoesterreich"), sql("SELECT LFBIS, TITEL, NAME1, AMA, AMA_SCHWEIN,"
                + " AMA_RIND, AMA_KALB, AMA_LAMM, REGION FROM LIEFERANTEN WHERE LFBIS STARTING WITH '88000' ORDER BY LFBIS"));
        get("/see.html?va=va&send=Anfrage+senden");
        // va sets FORWARD and CODE for two suppliers; "8800002||" shows empty strings, since a
        // NULL would read as null.
        assertEquals(List.of("8800001|STYRIABRID|R17", "8800002||", "8800003|STYRIABRID|R18"),
                sql("SELECT LFBIS, FORWARD, CODE FROM LIEFERANTEN WHERE LFBIS STARTING WITH '88000' ORDER BY LFBIS"));
        get("/see.html?vso=vso&send=Anfrage+senden"); // status query, then the metadata thread
        // The metadata thread runs after the page has answered, so its slaughterhouse rows are
        // polled for.
        await(() -> sql("SELECT ID FROM SCHLACHHOEFE WHERE ID IN (8801, 8802)").size() == 2);
    }

    @Test
    void sesSendsSlaughterDaysAndSfuData() throws Exception { // S27
        // Each of the va and via forms sends a fresh type-S slaughter day, and each day is checked
        // before the next loop.
        for (String stufe : new String[] {"va", "via"}) {
            String day = schlachttag("S");
            get("/ses.html?" + stufe + "=" + stufe + "&send=Anfrage+senden");
            assertSentDay(day);
        }
        String bkb = bkb("S27"), second = bkb("S27"); // all rows of a table in one run
        get("/ses.html?vsa=vsa&send=Anfrage+senden");
        assertSent(bkb);
        assertSent(second);
    }

    @Test
    void sesSendsSfuTextWithApostropheAndAngleBracket() throws Exception { // S27
        String bkb = bkb("S27");
        // The comment holds a < sign and the surname a quote, doubled as SQL requires.
        sql("UPDATE SFU_SENDEBKB SET KOMMENTAR = 'Gewicht <80 kg', ERZEUGER_NACHNAME = 'D''Angelo' WHERE BKB = ?", bkb);
        get("/ses.html?vsa=vsa&send=Anfrage+senden");
        assertSent(bkb);
        // The kept statement must carry the apostrophe still doubled and the angle bracket as it
        // is, in the fields after the BKB.
        assertTrue(kept("sfu.txt").matches("(?s).*'" + bkb + "',[^\n]*,'Gewicht <80 kg','','','D''Angelo',.*"));
    }

    @Test
    void amabFetchesAFarmerAndSamabStoresIt() throws Exception { // S29
        // Supplier 8800002 is deleted, so the first samab has to insert it.
        sql("DELETE FROM LIEFERANTEN WHERE LFBIS = '8800002'");
        // The page's response must end with the amabb.html it wrote, and bliste.xml must name the
        // fetched farmer by number and name.
        assertTrue(get("/amab.html?lfbis=8800002&amas=1").endsWith(Files.readString(work.resolve("amabb.html"))));
        String bliste = Files.readString(work.resolve("bliste.xml"));
        assertTrue(bliste.contains("<name>8800002</name>") && bliste.contains("<name>Maier Anna</name>"), bliste);
        get("/samab");
        assertEquals(List.of("Maier Anna|Dorfplatz 1|Linz|0|1"),
                sql("SELECT NAME1, ADRESSE, ORT, AMA, AMA_RIND FROM LIEFERANTEN WHERE LFBIS = '8800002'"));
        // After NAME1 and AMA_RIND are changed, the second samab sets AMA_RIND back to 1 and
        // leaves NAME1 as alt.
        sql("UPDATE LIEFERANTEN SET NAME1 = 'alt', AMA_RIND = 0 WHERE LFBIS = '8800002'");
        get("/samab"); // an existing supplier gets its AMA values only
        assertEquals(List.of("alt|0|1"), sql("SELECT NAME1, AMA, AMA_RIND FROM LIEFERANTEN WHERE LFBIS = '8800002'"));
    }

    @Test
    void probeSendsTheSfuTables() throws Exception { // S31
        String bkb = bkb("S31");
        // Probe runs as a child-JVM task, and the BKB must be sent just as with Sfusoap.
        task("Probe");
        assertSent(bkb);
    }

    @Test
    void softUpdatesSuppliersThenMetadata() throws Exception { // S32
        // Supplier 8800003 and user 8801 are deleted, so each of Soft's two steps has a row to
        // write.
        sql("DELETE FROM LIEFERANTEN WHERE LFBIS = '8800003'");
        sql("DELETE FROM SYS_USER WHERE ID = 8801");
        sql("UPDATE SYS SET DBID_NAME = '17'"); // a known database: users updated or added
        task("Soft");
        // All five AMA flags of 8800003 must be 1.
        assertEquals(List.of("1|1|1|1|1"),
                sql("SELECT AMA, AMA_SCHWEIN, AMA_RIND, AMA_KALB, AMA_LAMM FROM LIEFERANTEN WHERE LFBIS = '8800003'"));
        assertEquals(List.of("meta.gruber"), sql("SELECT USERNAME FROM SYS_USER WHERE ID = 8801"));
    }

    @Test
    void datasendSendsTheSlaughterDays() throws Exception { // S33
        String day = schlachttag("S");
        // Datasend runs in its own JVM and must send the day that was just added.
        task("Datasend");
        assertSentDay(day);
    }
}
