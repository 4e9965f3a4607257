package at.dormevia.client.intern;

import at.dormevia.client.Service;
import at.dormevia.client.ServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractService implements Service, ServiceIntern {
  protected Map requestParameters;
  protected Map responseParameters;
  protected String name;

  protected AbstractService() {
  }

  public void setRequestParameter(String name, String value) {
    if (requestParameters == null) {
      requestParameters = new HashMap();
    }
    requestParameters.put(name, value);
  }

  public void setRequestParameterCSV(String name, String[][] paramter) {
    if (paramter == null) {
      return;
    }

    StringBuffer result = new StringBuffer();
    int columns = 0;
    int rows = paramter.length;

    for (int row = 0; row < rows; row++) {
      String[] currentColums = paramter[row];
      if (currentColums != null) {
        columns = currentColums.length;
        for (int colum = 0; colum < columns; colum++) {
          String value = currentColums[colum];
          if (value == null) {
            value = "";
          }
          result.append(value.replaceAll(";", "\\\\;"));
          if (colum < columns - 1) {
            result.append(";");
          }
        }
      }
      if (row < rows - 1) {
        result.append("\n");
      }
    }
    setRequestParameter(name, result.toString());
  }

  public void callEama() throws ServiceException {
    executeCall();
  }

  protected void executeCall() throws ServiceException {
    Client.getInstance().callEama(this);
  }

  public String getResponseParameter(String name) {
    if (responseParameters == null) {
      return null;
    }
    return (String) responseParameters.get(name);
  }

  public void setResponseParameter(String name, String value) {
    if (responseParameters == null) {
      responseParameters = new HashMap();
    }
    responseParameters.put(name, value);
  }


  protected String getRequestParameter(String name) {
    if (requestParameters == null) {
      return null;
    }
    return (String) requestParameters.get(name);
  }


  public Map getRequestParameters() {
    return requestParameters;
  }

  public String[] getRequestParameterNames() {
    return new String[] {};
  }

  public String[] getResponseParameterNames() {
    return new String[] {};
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }


  public void reset() {
    if (requestParameters != null) {
      requestParameters.clear();
    }
    if (responseParameters != null) {
      responseParameters.clear();
    }
  }

  public void resetClient() {
    Client.reset();
  }

  public void clearResponseParameters() {
      if (responseParameters != null) {
          responseParameters.clear();
      }
  }

  public String[][] getResponseParameterCSV(String name) {
    String value = getResponseParameter(name);
      if (value == null) {
          return new String[0][0];
      }

    String[] lines = value.replace('\r', '\n').split("\n");

    List rows = new ArrayList();
    for (int i = 0; i < lines.length; i++) {
      String row = lines[i];
      if (row != null && row.length() > 0) {
        rows.add(row);
      }
    }

    int numberOfRows = rows.size();
    String[][] parameterArray = new String[numberOfRows][];
    for (int i = 0; i < numberOfRows; i++) {
      String row = (String) rows.get(i);

      row = row.replaceAll("\\\\;", "\u0002");
      row = row.replaceAll(";;", ";\u0001;");
      if (row.endsWith(";")) {
        row += "\u0001";
      }
      String[] parameterColums = row.split(";");
      for (int y = 0; y < parameterColums.length; y++) {
        parameterColums[y] = parameterColums[y].replaceAll("\u0002", ";");
        parameterColums[y] = parameterColums[y].replaceAll("\u0001", "");
      }
      parameterArray[i] = parameterColums;
    }
    return parameterArray;
  }
}
