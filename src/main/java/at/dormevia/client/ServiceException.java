package at.dormevia.client;

/**
 * Raised when an eAMA call fails on the client or on the server. The cause is kept when given.
 */
public class ServiceException extends Exception {
  public ServiceException(String message) {
    super(message);
  }

  public ServiceException(String message, Throwable exception) {
    super(message, exception);
  }
}
