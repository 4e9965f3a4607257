/*
 * The common part of the stand-ins in stubs/: the HTTP server on a loopback port with its executor,
 * the data folder stubs/data/<name> of the project, the reader of the data files and the helpers
 * that more than one stand-in uses to read a request and write an answer.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class StandIn {

  protected final HttpServer server;
  private final ExecutorService executor = Executors.newCachedThreadPool();
  /** stubs/data/name of the project folder. */
  protected final Path data;

  /** Binds 127.0.0.1 (port 0: a free one); the subclass creates its contexts, then calls serve(). */
  protected StandIn(String name, int port) throws Exception {
    // target/classes -> project folder
    data = Paths.get(StandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI())
        .getParent().getParent().resolve("stubs/data/" + name);
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
  }

  protected void serve() {
    server.setExecutor(executor);
    server.start();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
    executor.shutdown();
  }

  /** The rows of a data file, its header (if any) first; '|' separates the values, '#' starts a comment. */
  public static List<String[]> read(Path file) throws IOException {
    List<String[]> rows = new ArrayList<>();
    for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
      if (!line.isBlank() && !line.startsWith("#")) {
        rows.add(line.split("\\|", -1));
      }
    }
    return rows;
  }

  /** The trimmed text of the first element name in xml, "" when there is none. */
  protected static String tag(String xml, String name) {
    Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
    return m.find() ? m.group(1).trim() : "";
  }

  protected static String xmlText(String value) {
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /** Characters beyond ASCII as character references (&#252;), as the VIS portal sends them. */
  protected static String ascii(String text) {
    return text.chars().mapToObj(c -> c < 128 ? String.valueOf((char) c) : "&#" + c + ";")
        .collect(Collectors.joining());
  }
}
