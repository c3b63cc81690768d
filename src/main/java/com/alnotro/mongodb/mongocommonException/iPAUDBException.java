package com.alnotro.mongodb.mongocommonException;

/**
 * Exception
 */

public class iPAUDBException extends Exception {
    /**
     * Serializable
     */
    private static final long serialVersionUID = 1L;

    /**
     * This method is customized exception
     *
     * @param message
     *            DB error message
     */
    public iPAUDBException(String message) {
        // Carries only the message; no cause is attached to this exception.
        super(message);
    }
}
