/*
 * Unchecked exception that only carries another throwable as its cause.
 */
package kd.fi.ict.exception;

public class BOSException extends RuntimeException {

    public BOSException(Throwable cause) {
        super(cause);
    }
}
