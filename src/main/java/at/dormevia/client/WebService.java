/*
 * Service whose request and reply are each passed as one whole SOAP text.
 */
package at.dormevia.client;

public interface WebService extends Service {

  void setWebServiceRequest(String request);

  String getWebServiceResponse();

}
