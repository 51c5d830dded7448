/*
 * Unchecked exception carrying only a message, without a cause.
 */
package app.util;

public final class MessageException extends RuntimeException {
    public MessageException(String message) {
        super(message);
    }
}
