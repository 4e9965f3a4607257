/*
 * Stand-in for the Semmed/Esculenta servers that the sytedex classes reach at the host "Soaps" of
 * DBvis.ini, under the paths DBvis.ini and the code name. Serves them on a loopback port and
 * answers from the data files in stubs/data/semmed and from what it was sent before.
 * Start: scripts/java stubs.semmed.SemmedServer port
 */
package stubs.semmed;

import stubs.StandIn;

public class SemmedServer extends StandIn {

  public static void main(String[] args) throws Exception {
    SemmedServer semmed = start(Integer.parseInt(args[0]));
    System.out.println("Semmed stand-in: http://127.0.0.1:" + semmed.getPort());
  }

  /** Starts on 127.0.0.1 (port 0: a free one). */
  public static SemmedServer start(int port) throws Exception {
    return new SemmedServer(port);
  }

  private SemmedServer(int port) throws Exception {
    super("semmed", port);
    // start, BKB and dispo servers, server check
    LookupServers.register(server, data);

    // send, update and metadata servers
    new SendServer(server, data);
    new UpdateServer(server, data);
    new MetaServer(server, data);

    serve();
  }
}
