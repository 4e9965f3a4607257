/*
 * Stand-in for the Semmed/Esculenta servers that the sytedex classes reach at the host "Soaps" of
 * DBvis.ini, under the paths DBvis.ini and the code name. Serves them on a loopback port and
 * answers from the data files in stubs/data/semmed and from what it was sent before.
 * Start: scripts/java stubs.semmed.SemmedServer port
 */
package stubs.semmed;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SemmedServer {

  private final HttpServer server;
  private final ExecutorService executor = Executors.newCachedThreadPool();
  /** stubs/data/semmed of the project folder. */
  final Path data;

  public static void main(String[] args) throws Exception {
    SemmedServer semmed = start(Integer.parseInt(args[0]));
    System.out.println("Semmed stand-in: http://127.0.0.1:" + semmed.getPort());
  }

  /** Starts on 127.0.0.1 (port 0: a free one). */
  public static SemmedServer start(int port) throws Exception {
    return new SemmedServer(port);
  }

  private SemmedServer(int port) throws Exception {
    // target/classes -> project folder
    data = Paths.get(SemmedServer.class.getProtectionDomain().getCodeSource().getLocation().toURI())
        .getParent().getParent().resolve("stubs/data/semmed");
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    // start, BKB and dispo servers, server check
    LookupServers.register(server, data);

    // send, update and metadata servers
    new SendServer(server, data);
    new UpdateServer(server, data);
    new MetaServer(server, data);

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
}
