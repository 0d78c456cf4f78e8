// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database, not served here).
package com.google.firebase.database;

/** A failed database operation. */
public class DatabaseError {
    /**
     * No getMessage, getCode or toException here, unlike the SDK.
     */
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError("User code called from the Firebase Database runloop threw an exception:\n" + e.getMessage());
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
