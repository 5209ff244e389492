/*
 * Unchecked exception for JSON DB errors; each constructor passes its arguments unchanged to
 * RuntimeException.
 */
package io.almetec.android.home3d.jsondb;

/**
 * Exceptions originating in the JSON DB functionality.
 */

public class JsonDBException extends RuntimeException {

	public JsonDBException() {
		super();
	}

    public JsonDBException(String message) {
        super(message);
    }

    public JsonDBException(String message, Throwable cause) {
        super(message, cause);
    }

    public JsonDBException(Throwable cause) {
        super(cause);
    }

    /**
     * Uses RuntimeException's protected constructor, so callers can turn off suppressed-exception
     * recording and stack-trace filling.
     */
    public JsonDBException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
