/*
 * Integration tests that run the server program sytedex.vistestnn as a child JVM and talk to it
 * over TCP, with line commands answered up to an "@END" line (send) and plain HTTP requests read
 * to the end of the stream (get, all). Before any test, startServer requires scripts/firebird to
 * exit with 0 and then calls start, which copies src/main/server into a temporary folder, lets the
 * caller rewrite DBvis.ini, launches the server on a free port and polls it until it answers. All
 * tests share that one server through port and work. Some tests change files in work, and one
 * switch test puts back the state that the startup test checks. Every process that start launches
 * is kept in STARTED, and stopServers kills them all after the last test.
 */
package sytedex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The server as its users run it: a vistestnn process on a free port in a working folder holding
 * the shipped DBvis.ini and pages, against the real Firebird database (S1, S18, S19, S23, S24, S28).
 */
class VistestnnTest {

    /**
     * Resolved against the test JVM's working directory, as are target/classes and
     * target/classpath.txt.
     */
    static final Path SHIPPED = Path.of("src/main/server");
    /**
     * Holds extra servers too, such as the one with the wrong password, so that stopServers ends
     * them.
     */
    static final List<Process> STARTED = new ArrayList<>();
    static Path work;
    static int port;

    @BeforeAll
    static void startServer() throws Exception {
        // A nonzero exit fails the whole class before any server starts.
        assertEquals(0, new ProcessBuilder("scripts/firebird").inheritIO().start().waitFor());
        work = Files.createTempDirectory("vistestnn");
        port = start(work, ini -> ini);
    }

    @AfterAll
    static void stopServers() throws InterruptedException {
        for (Process p : STARTED) {
            // waitFor after destroyForcibly makes sure each process has really ended before the
            // next one is killed.
            p.destroyForcibly().waitFor();
        }
    }

    // copies the shipped folder into dir (DBvis.ini changed by ini) and starts the server there,
    // its JVM given the options jvm
    static int start(Path dir, UnaryOperator<String> ini, String... jvm) throws Exception {
        try (Stream<Path> files = Files.walk(SHIPPED)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                // Files.walk yields the root first and each folder before its contents, so every
                // folder exists before its files are copied into it. The root itself relativizes
                // to an empty path and maps onto dir.
                Path to = dir.resolve(SHIPPED.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(to);
                else Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Path dbvis = dir.resolve("DBvis.ini");
        // The operator gets the whole text of the file. An identity operator (ini -> ini) keeps
        // the shipped settings, while a replace such as DBw=cTUfYcTR to DBw=QQQQ changes one key.
        Files.writeString(dbvis, ini.apply(Files.readString(dbvis)));
        int free;
        // Port 0 makes the OS pick a free port, and the socket is closed again so that the server
        // can bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            free = s.getLocalPort();
        }
        // Joined with ':' as on Unix, with the compiled classes first.
        String cp = Path.of("target/classes").toAbsolutePath() + ":"
                + Files.readString(Path.of("target/classpath.txt")).trim();
        // Uses the same Java installation as the test JVM, followed by the JVM options given in
        // jvm.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        command.addAll(List.of(jvm));
        command.addAll(List.of("-cp", cp, "sytedex.vistestnn", "" + free));
        // Standard output and standard error both go to out.txt in the server's folder.
        STARTED.add(new ProcessBuilder(command).directory(dir.toFile())
                .redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start());
        // Up to 150 tries 200 ms apart (about 30 s, plus any socket timeouts). The server counts
        // as ready only once "Alive" answers exactly ["1"] and it has written ASESTAT.TXT.
        for (int i = 0; i < 150; i++) {
            try {
                if (send(free, "Alive").equals(List.of("1")) && Files.exists(dir.resolve("ASESTAT.TXT"))) {
                    return free;
                }
            } catch (IOException e) {
                // not listening yet
            }
            Thread.sleep(200);
        }
        // fail always throws, and its generic return type lets it stand as the int result.
        return fail("vistestnn did not start in " + dir);
    }

    // the start's timer threads are through: Laborerg has ended and ASESTAT.TXT stays "Done"
    static void awaitStartThreads(Path work) throws Exception {
        Path stat = work.resolve("ASESTAT.TXT");
        for (int i = 0; i < 150; i++, Thread.sleep(200)) {
            String logs = "";
            try (Stream<Path> files = Files.list(work)) {
                for (Path log : files.filter(f -> f.toString().endsWith(".log")).toList()) logs += Files.readString(log, StandardCharsets.ISO_8859_1);
            }
            if (logs.contains("Thread Laborerg done") && Files.exists(stat) && Files.readString(stat).equals("Done\n")
                    && System.currentTimeMillis() - Files.getLastModifiedTime(stat).toMillis() > 3000) return;
        }
    }

    // one line command; the answer's lines up to "@END"
    static List<String> send(int port, String line) throws IOException {
        try (Socket s = new Socket("127.0.0.1", port)) {
            s.setSoTimeout(30000);
            // A command is one line ending in CRLF, encoded in ISO-8859-1, as are the answers.
            s.getOutputStream().write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            List<String> lines = new ArrayList<>();
            // The "@END" marker is not returned. If the stream ends before it, an IOException is
            // thrown, which start treats as "not listening yet".
            for (String l = in.readLine(); !"@END".equals(l); l = in.readLine()) {
                if (l == null) throw new IOException("no @END after " + lines);
                lines.add(l);
            }
            return lines;
        }
    }

    static String get(String path) throws IOException {
        // An HTTP/1.0 request with no headers, so the answer is read until the server closes the
        // connection.
        return all("GET " + path + " HTTP/1.0\r\n\r\n");
    }

    // sends request, reads the answer to the end of the stream
    static String all(String request) throws IOException {
        try (Socket s = new Socket("127.0.0.1", port)) {
            s.setSoTimeout(30000);
            OutputStream out = s.getOutputStream();
            out.write(request.getBytes(StandardCharsets.ISO_8859_1));
            // If the server keeps the connection open for more than 30 s, the read times out with
            // an exception.
            return new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    static String read(String file) throws IOException {
        return Files.readString(work.resolve(file), StandardCharsets.ISO_8859_1);
    }

    @Test
    void startWritesDatenAndCcmmainWithoutStoredAmaUser() throws IOException { // S1
        // The startup must already have written both files, with Eama off and Vis on.
        assertTrue(read("daten.html").contains("<td> Sh 600</td></tr><tr><td> SoapService Eama: Aus</td></tr>"
                + "<tr><td> SoapService Vis: Ein</td>"), read("daten.html"));
        assertTrue(read("ccmmain.xml").contains("<name>SoapService Eama: Aus</name>"), read("ccmmain.xml"));
    }

    @Test
    void aliveAnswersOneAndLineCommandsCloseTheConnection() throws IOException { // S23: closed as after a GET
        // Only "Alive" gets an answer. An empty line or a line with only a blank gets none, and
        // the server just closes the connection.
        assertEquals("1\r\n@END\r\n", all("Alive\r\n"));
        assertEquals("", all("\r\n"));
        assertEquals("", all(" \r\n"));
    }

    @Test
    void mePussyAnswersTheStatusLineOfAsestat() throws Exception { // S18
        for (int i = 0; i < 150 && !read("ASESTAT.TXT").startsWith("Done"); i++) {
            Thread.sleep(200); // the start's timer threads leave "Done"
        }
        // mePussy answers the first line of ASESTAT.TXT. The finally block writes "Done\n" back so
        // that other tests find the file as the startup leaves it.
        Files.writeString(work.resolve("ASESTAT.TXT"), "State2\n");
        try {
            assertEquals(List.of("State2"), send(port, "mePussy"));
        } finally {
            Files.writeString(work.resolve("ASESTAT.TXT"), "Done\n");
        }
    }

    @Test
    void meStatReportsSettingsAndDatabaseOk() throws IOException { // S19
        // The first four lines come in a fixed order: database URL, log folder, the 600 setting
        // and the working folder. Index 7 holds the database check and index 8 an SDSO line.
        List<String> stat = send(port, "meStat");
        assertEquals(List.of("SDB|jdbc:firebirdsql:localhost/3050:/var/lib/firebird/3.0/data/sde3.fdb",
                "SLG|./", "SAG|600", "SSYD|" + work), stat.subList(0, 4));
        assertEquals("SDBO|Datenbank OK", stat.get(7));
        assertTrue(stat.get(8).startsWith("SDSO|"), stat.toString());
    }

    @Test
    void meStatReportsAWrongDatabasePassword() throws Exception { // S19
        // A second server in its own folder, with only the database password in DBvis.ini changed,
        // so that its database login fails.
        int other = start(Files.createTempDirectory("vistestnn"), ini -> ini.replace("DBw=cTUfYcTR", "DBw=QQQQ"));
        String db = send(other, "meStat").get(7);
        assertTrue(db.startsWith("SDBO|Keine Datenbank gefunden") && db.contains("password"), db);
    }

    @Test
    void getAnswersFilesAndErrorPage() throws IOException { // S24
        String index = get("/");
        assertTrue(index.startsWith("HTTP/1.0 200 OK\r\n"), index);
        // Everything after the blank line that ends the headers must equal index.html exactly.
        assertTrue(index.endsWith("\r\n\r\n" + read("index.html")), index);
        assertTrue(get("/fehlt.html").endsWith("\r\n\r\n" + read("error.html")));
    }

    @Test
    void stateSwitchesRewriteDatenAndCcmmain() throws IOException { // S28
        // Sending the se.html form switches Eama on and Vis off, and the answer is the index page.
        // The next request, with sa=sa, switches back to the state that the startup test checks.
        assertTrue(get("/se.html?send=Anfrage+senden").endsWith(read("index.html")));
        assertTrue(read("daten.html").contains("Eama: Ein</td></tr><tr><td> SoapService Vis: Aus"), read("daten.html"));
        assertTrue(read("ccmmain.xml").contains("<name>SoapService Vis: Aus</name>"), read("ccmmain.xml"));
        get("/?sa=sa&send=Anfrage+senden");
        assertTrue(read("daten.html").contains("Eama: Aus</td></tr><tr><td> SoapService Vis: Ein"), read("daten.html"));
    }
}
