// Stand-in for com.google.firebase.FirebaseCommonRegistrar (firebase-common, not served here): only the
// user-agent value cleaner that app/bootstrap copies.
package com.google.firebase;

/** Cleans values for the Firebase user-agent string. */
public class FirebaseCommonRegistrar {
    /** Spaces and slashes become underscores. */
    public static String safeValue(String value) {
        return value.replace(' ', '_').replace('/', '_');
    }
}
