// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth, not served here): email/password
// accounts kept in memory for this process; each account keeps one uid.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Signs users in with email and password. */
public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // No email or password checks here; the SDK rejects a badly formed email and a password
        // under six characters.
        if (users.containsKey(email)) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account."));
        }
        // the uid is derived from the email, so the same account always gets the same uid
        String uid = UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 28);
        users.put(email, new FirebaseUser(uid, email));
        passwords.put(email, password);
        return signInWithEmailAndPassword(email, password);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = users.get(email);
        if (user == null || !password.equals(passwords.get(email))) {
            // A plain Exception here, while the SDK fails with FirebaseAuthInvalidUserException or
            // FirebaseAuthInvalidCredentialsException.
            return Tasks.forException(new Exception("There is no user record with this email and password."));
        }
        currentUser = user;
        return Tasks.forResult((AuthResult) () -> user);
    }
}
