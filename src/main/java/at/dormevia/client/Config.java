/*
 * Holds the user-side settings (operator number, PIN, proxy use, proxy host and port) as strings
 * in one lazily created instance. ConfigIntern falls back to it for any name it lacks, and Client
 * reads the proxy entries again before each call.
 */
package at.dormevia.client;

import java.util.HashMap;
import java.util.Map;

public class Config {

  private static Config config;

  private Map parameters;

  private Config() {
    setupParameters();
  }

  private void setupParameters() {
    parameters = new HashMap();

    parameters.put("Betriebsnummer", "1234567");
    parameters.put("Pincode", "1234567");
    parameters.put("USE_PROXY", "false");
    // System properties are read only once, when the single instance is built; after that only
    // setProxy changes these values.
    parameters.put("PROXY_NAME", System.getProperty("PROXY_NAME", "10.77.30.176"));
    parameters.put("PROXY_PORT", System.getProperty("PROXY_PORT", "8080"));
  }


  public static Config getInstance(){
    if (config == null) {
      config = new Config();
    }
    return config;
  }


  public String getParameter(String name) {
    return (String)parameters.get(name);
  }

  public void setBenutzer(String betriebsnummer, String pin) {
    parameters.put("Betriebsnummer", betriebsnummer);
    parameters.put("Pincode", pin);
  }

  public void setProxy(String proxyName, int proxyPort) {
    parameters.put("PROXY_NAME", proxyName);
    // The port is kept as text; Client parses it back and passes 0 if it is not a number.
    parameters.put("PROXY_PORT", proxyPort + "");
  }

  /**
   * Client uses the proxy only when this entry is exactly "true".
   */
  public void setUseProxy(boolean useProxy) {
    if (useProxy) {
      parameters.put("USE_PROXY", "true");
    } else {
      parameters.put("USE_PROXY", "false");
    }
  }
}
