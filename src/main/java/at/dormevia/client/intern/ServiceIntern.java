package at.dormevia.client.intern;

import java.util.Map;

/**
 * Calls the factory and Client make on a service beyond the public Service contract.
 */
public interface ServiceIntern {

  public Map getRequestParameters();

  public void setResponseParameter(String name, String value);

  public void setName(String name);

  public void clearResponseParameters();
}
