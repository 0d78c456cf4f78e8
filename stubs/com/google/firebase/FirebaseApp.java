// Stand-in for com.google.firebase.FirebaseApp (firebase-common, not served here): the default app,
// holding only the application context.
package com.google.firebase;

import android.content.Context;

/** The default Firebase app. */
public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }
}
