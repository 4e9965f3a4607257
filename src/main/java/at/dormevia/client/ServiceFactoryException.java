/*
 * Checked error from ServiceFactory lookups, carrying a message and its cause.
 */
package at.dormevia.client;

public class ServiceFactoryException extends Exception {
    public ServiceFactoryException(String message, Throwable exception) {
        super(message, exception);
    }
}
