// Stand-in for the Firebase client (in-memory, for this app's build and tests).
package com.google.firebase.database;

/**
 * Unlike Firebase's class, this stub holds no error code or details.
 */
public class DatabaseError {
    private final String message;
    private final Throwable cause;

    private DatabaseError(String message, Throwable cause) {
        this.message = message;
        this.cause = cause;
    }

    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError("The operation failed: " + e.getMessage(), e);
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Database error: " + message, cause);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
