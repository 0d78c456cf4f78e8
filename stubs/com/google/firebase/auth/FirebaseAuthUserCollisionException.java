// Stand-in for com.google.firebase.auth.FirebaseAuthUserCollisionException (Firebase Auth, not served here).
package com.google.firebase.auth;

/** Thrown when an account with the email already exists. */
public class FirebaseAuthUserCollisionException extends Exception {
    public FirebaseAuthUserCollisionException(String code, String message) {
        // The code is dropped here; the SDK keeps it for getErrorCode.
        super(message);
    }
}
