// Stand-in for com.google.firebase.database.Transaction (Firebase Realtime Database, not served here).
package com.google.firebase.database;

/** Read-modify-write of one location, see DatabaseReference.runTransaction. */
public class Transaction {
    /** Computes the new value and is told the outcome. */
    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    /** What doTransaction decided: store the data, or abort. */
    public static class Result {
        private final boolean success;

        Result(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    /**
     * Ignores resultData and keeps only the flag, unlike Firebase, whose Result carries that data.
     */
    public static Result success(MutableData resultData) {
        return new Result(true);
    }

    public static Result abort() {
        return new Result(false);
    }
}
