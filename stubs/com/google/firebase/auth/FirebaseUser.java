// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth, not served here).
package com.google.firebase.auth;

/** A signed-up account; one object per account. */
public class FirebaseUser {
    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** Email accounts have no display name here. */
    public String getDisplayName() {
        return null;
    }
}
