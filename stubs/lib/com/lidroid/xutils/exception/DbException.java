// Stand-in for the com.lidroid.xutils library (database exception), written from this app's
// calls: a checked exception thrown by every DbUtils data method.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    private static final long serialVersionUID = 1L;

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        // The message is the cause's own message here. A plain Exception(Throwable) would take
        // cause.toString(), which also includes the class name.
        super(messageOf(cause), cause);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }

    /** Never null, so callers can log getMessage() directly. */
    private static String messageOf(Throwable cause) {
        if (cause == null) {
            return "database error";
        }
        return cause.getMessage() != null ? cause.getMessage() : cause.toString();
    }
}
