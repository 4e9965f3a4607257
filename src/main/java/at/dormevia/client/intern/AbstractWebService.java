/*
 * Web service base: the SOAP request and reply are its only parameters, stored under SOAP_REQUEST
 * and SOAP_RESPONSE. Client posts the request text as the raw body and stores the whole reply body
 * back.
 */
package at.dormevia.client.intern;

import at.dormevia.client.WebService;

public abstract class AbstractWebService extends AbstractService
    implements WebService {

  /**
   * Client reads the request by the literal "SOAP_REQUEST", so this value must match it.
   */
  public static final String SOAP_REQUEST = "SOAP_REQUEST";
  public static final String SOAP_RESPONSE = "SOAP_RESPONSE";

  public String[] getRequestParameterNames(){
    return new String[]{SOAP_REQUEST};
  }

  public String[] getResponseParameterNames(){
    return new String[]{SOAP_RESPONSE};
  }

  public void setWebServiceRequest(String request) {
    setRequestParameter(SOAP_REQUEST, request);
  }

  public String getWebServiceResponse() {
    return getResponseParameter(SOAP_RESPONSE);
  }
}
