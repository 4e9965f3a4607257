/*
 * Holds internal settings: the server URL (the EAMA_URL system property can override it), the
 * package prefix for service classes, and the known services stored as SERVICE_0, SERVICE_1, … in
 * order of registration. getParameter falls back to Config for any name not held here, so
 * ServiceFactory and Client read both through one call.
 */
package at.dormevia.client.intern;

import at.dormevia.client.Config;

import java.util.HashMap;
import java.util.Map;

public class ConfigIntern {

  private static ConfigIntern config;

  private Map parameters;
  private int servicesCounter;

  private ConfigIntern() {
    setupParameters();
  }

  private void setupParameters() {
    parameters = new HashMap();

    parameters.put("EAMA_URL", System.getProperty("EAMA_URL", "https://services.ama.at/servlet/eama"));

    parameters.put("SERVICES_CLASSPATH", "at.dormevia.client.intern.services.");

    putService("ama.post.logon");
    putService("ama.post.lisi_std_lizenznehmer");
    putService("ama.post.lisi_std_sicherheit");
    putService("ama.post.lisi_std_banken");

    putService("rn.post.tierinfo");
    putService("rn.post.tierinfo_erweitert");
    putService("rn.post.klassifizierungsergebnisse_rinder");
    putService("rn.post.klassifizierungsergebnisse_schweine");
    putService("rn.post.rinder_stammdaten_holen");

    putService("ama.workflow.webservice_test");
  }

  private void putService(String serviceName) {
    // A name already present is skipped, so a duplicate registration neither repeats it nor leaves
    // a gap in the numbering.
    if (!parameters.containsValue(serviceName)) {
      parameters.put("SERVICE_" + servicesCounter, serviceName);
      servicesCounter++;
     }
  }


  public static ConfigIntern getInstance(){
    if (config == null) {
      config = new ConfigIntern();
    }
    return config;
  }


  public String getParameter(String name) {
    String result = (String) parameters.get(name);
    if (result == null) {
        // A key held here hides the same key in Config.
        result = Config.getInstance().getParameter(name);
    }
    return result;
  }

  public void setEamaURL(String eamaURL) {
    parameters.put("EAMA_URL", eamaURL);
  }

}
