/*
 * Contract each client service offers: set request values (CSV tables included), call the server,
 * then read response values; reset empties both sets.
 */
package at.dormevia.client;

public interface Service {
    void setRequestParameter(String name, String value);

    void callEama() throws ServiceException;

    String getResponseParameter(String name);

    String[] getRequestParameterNames();

    String[] getResponseParameterNames();

    String getName();

    void reset();

    void resetClient();

    void setRequestParameterCSV(String name, String[][] paramter);

    String[][] getResponseParameterCSV(String name);
}
