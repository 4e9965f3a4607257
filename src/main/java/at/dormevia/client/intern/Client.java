/*
 * Posts a service's request values to the server over HTTP and writes the reply back into the
 * service. One lazily created instance holds the session ID shared by all stateful calls. Logon,
 * web services and names containing ".stateless." are sent without a session; other services first
 * make sure a logon happened and get "sessionID" added. A reply that signals an ended session
 * clears the ID and retries the call once before failing with "Session Timeout".
 */
package at.dormevia.client.intern;

import at.dormevia.client.Config;
import at.dormevia.client.Logger;
import at.dormevia.client.Service;
import at.dormevia.client.ServiceException;
import at.dormevia.client.ServiceFactory;
import at.dormevia.client.ServiceFactoryException;
import at.dormevia.client.WebService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;

public class Client {

  private static Client client;
  private String sessionId;
  private Logger logger;

  private Client() {
    logger = Logger.getInstance();
  }

  public static Client getInstance(){
    if (client == null){
      client = new Client();
    }
    return client;
  }

  /**
   * Entry point used by AbstractService.executeCall; passing false allows the one retry.
   */
  public void callEama(AbstractService service) throws ServiceException{
    callEama(service, false);
  }

  /**
   * isLogon true means no retry is left; the first branch always passes true, so logon, web
   * service and stateless calls are never retried, while other calls pass the flag on.
   */
  private void callEama(AbstractService service, boolean isLogon) throws ServiceException {
    if ((service.getName().equals("ama.post.logon")) ||
        (service instanceof WebService) ||
        service.getName().indexOf(".stateless.") != -1) {
      executeCall(service, true);
    } else {
      // The logon call itself takes the first branch, so getSession does not recurse.
      getSession();
      service.setRequestParameter("sessionID", sessionId);

      executeCall(service, isLogon);
    }
  }

  private void executeCall(AbstractService service, boolean isLogon) throws ServiceException {
    // Old reply values are cleared first, so a failed call leaves none from an earlier call.
    service.clearResponseParameters();
    // A new HttpClient and host configuration are made per call; only the session ID persists
    // between calls.
    HttpClient httpClient = new HttpClient();
    HostConfiguration config = new HostConfiguration();
    String url = ConfigIntern.getInstance()
                              .getParameter("EAMA_URL");
    config.setHost(url);

    // Proxy settings are read at every call, so changes in Config take effect on the next call.
    if (Config.getInstance().getParameter("USE_PROXY").equals("true")) {
      String proxyName = Config.getInstance().getParameter("PROXY_NAME");
      int proxyPort = 0;
      try {
        proxyPort = Integer.parseInt(
            Config.getInstance().getParameter("PROXY_PORT"));
      } catch (Exception ex) {
      }
      // If the port text did not parse, 0 is passed here.
      config.setProxy(proxyName, proxyPort);
    }
    httpClient.setHostConfiguration(config);
    Map requestParameters = service.getRequestParameters();
    // A service on which no value was ever set has no map yet: it is sent with none.
    if (requestParameters == null) {
      requestParameters = new HashMap();
    }
    StringBuffer logBuffer = new StringBuffer();
    logBuffer.append("Request: ");
    PostMethod postMethod = null;
    if (service instanceof WebService) {
      // The "query" value and ".c0" go into the URL; with query "x" the target is url +
      // "?query=x.c0".
      postMethod = new PostMethod(url + "?query=" + requestParameters.get("query") + ".c0");
      String requestSoap = (String)requestParameters.get("SOAP_REQUEST");
      postMethod.setRequestBody(requestSoap);
      logBuffer.append(requestSoap);
    } else {
      postMethod = new PostMethod(url);
      Set keySet = requestParameters.keySet();
      Iterator keys = keySet.iterator();
      while (keys.hasNext()) {
        String key = (String)keys.next();
        String value = (String)requestParameters.get(key);
        // Null values are neither sent nor logged.
        if (value != null) {
            postMethod.setParameter(key, value);
        }
        // PIN, query and sessionID are sent but kept out of the log.
        if (!key.equals("PIN") && !key.equals("query") && !key.equals("sessionID") && value != null) {
          logBuffer.append(key);
          logBuffer.append(" = ");
          logBuffer.append(value);
          logBuffer.append("; ");
        }
      }
    }

    String responseBody = null;
    logBuffer.append("Response: ");
    try {
      httpClient.executeMethod(postMethod);
      // The body is trimmed before parsing, so surrounding whitespace does not affect the "OK=J"
      // check.
      responseBody = postMethod.getResponseBodyAsString().trim();
    } catch (Exception e) {
      logBuffer.append(e.getMessage());
      logger.log(service, Logger.LOG_LEVEL_ERROR, logBuffer.toString());
      // On a transport failure the partial log with the error message is written at ERROR; the
      // finally block releases the connection in every case.
      throw new ServiceException("eAMA-Client: " + e.getMessage(), e);
    } finally {
      postMethod.releaseConnection();
    }

    // Form replies are fields split at "##": the first is the status, which must be "OK=J", and
    // the rest are name=value pairs.
    String[] values = responseBody.split("##");

    if (service instanceof WebService){
      String errorMessage = null;

      if ((responseBody.indexOf("<!-- ama_session_beendet -->") != -1) ||
          (responseBody.indexOf("<!-- ama_logon -->") != -1)) {
        // Clearing the ID makes getSession log on again during the retry.
        sessionId = null;
        if (!isLogon) {
          callEama(service, true);
          return;
        } else {
          errorMessage = "Session Timeout";
        }
      } else if (responseBody.indexOf("<!-- no_server_found -->") != -1) {
        errorMessage = "Wartungsfenster";
      } else if (responseBody.indexOf("KEINE BERECHTIGUNG") != -1){
        errorMessage = "KEINE BERECHTIGUNG";
      } else if (responseBody.indexOf("<TITLE>eAMA Servlet Fehlerseite</TITLE>") != -1){
        errorMessage = "eAMA Fehlerseite";
      }

      // Apart from these markers, web service replies are not checked.
      if (errorMessage != null) {
        logBuffer.append(errorMessage);
        logger.log(service, Logger.LOG_LEVEL_ERROR, logBuffer.toString());
        throw new ServiceException("eAMA-Server: " + errorMessage);
      }

    } else {
      if (!values[0].equals("OK=J")){
        String errorMessage = null;

        if ((values[0].indexOf("<!-- ama_session_beendet -->") != -1) ||
            (values[0].indexOf("<!-- ama_logon -->") != -1)) {
          sessionId = null;
          if (!isLogon) {
            callEama(service, true);
            return;
          } else {
            errorMessage = "Session Timeout";
          }
        } else if (values[0].indexOf("<!-- no_server_found -->") != -1) {
          errorMessage = "Wartungsfenster";
        } else if (values[0].indexOf("KEINE BERECHTIGUNG") != -1){
          errorMessage = "KEINE BERECHTIGUNG";
        } else if (values[0].indexOf("<TITLE>eAMA Servlet Fehlerseite</TITLE>") != -1){
          errorMessage = "eAMA Fehlerseite";
        } else if (values.length > 1){
          errorMessage = values[1];
        } else {
          errorMessage = values[0];
        }

        // Messages longer than 160 characters are cut to 160.
        if (errorMessage.length() > 160) {
          errorMessage = errorMessage.substring(0, 160);
        }
        logBuffer.append(errorMessage);
        logger.log(service, Logger.LOG_LEVEL_ERROR, logBuffer.toString());
        throw new ServiceException("eAMA-Server: " + errorMessage);
      }
    }

    if (service instanceof WebService){
      service.setResponseParameter(AbstractWebService.SOAP_RESPONSE, responseBody);
      logBuffer.append(responseBody);

    } else {
      String[] responseParameterNames = service.getResponseParameterNames();

      // Starts at 1 to skip the status field. A field with no "=", or with "=" first, becomes the
      // name with an empty value; "=abc" gives name "=abc". Only names listed by
      // getResponseParameterNames are stored.
      for (int i = 1; i < values.length; i++) {
        String responseParameter = values[i];
        int equals = responseParameter.indexOf("=");
        String name = null;
        String value = null;
        if (equals > 0) {
          name = responseParameter.substring(0, equals);
          value = responseParameter.substring(equals + 1);
        } else {
          name = responseParameter;
          value = "";
        }
        for (int j = 0; j < responseParameterNames.length; j++) {
          String parameter = responseParameterNames[j];
          if (name.equals(parameter)) {
            service.setResponseParameter(name, value);

            logBuffer.append(name);
            logBuffer.append(" = ");
            logBuffer.append(value);
            if (i < values.length - 1) {
              logBuffer.append("; ");
            }
            break;
          }
        }
      }
    }

    // Successful calls are logged at INFO with the request and the stored reply values.
    logger.log(service, Logger.LOG_LEVEL_INFO, logBuffer.toString());
  }

  /**
   * Runs the logon service only when no session ID is held; sessionId is assigned only through
   * setSessionId, never here.
   */
  private void getSession() throws ServiceException{
    if (sessionId == null) {
      ServiceFactory factory = ServiceFactory.getInstance();

      Service logonService = null;

      try {
        logonService = factory.getService("ama.post.logon");

      } catch (ServiceFactoryException ex) {
        throw new ServiceException("eAMA-Client: " + ex.getMessage(), ex);
      }

      logonService.callEama();
    }
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  /**
   * Drops the instance and its session ID; the next getInstance starts without a session.
   */
  public static void reset() {
    client = null;
  }
}
