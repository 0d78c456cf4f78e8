// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database, not served here).
package com.google.firebase.database;

/** A failed database operation. */
public class DatabaseError {
    public static final int UNKNOWN_ERROR = -999;

    private final int code;
    private final String message;

    private DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError(UNKNOWN_ERROR, "User code called from the Firebase Database runloop threw an exception:\n" + e.getMessage());
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
