// Stand-in for com.google.firebase.Firebase (firebase-common, newer non-ktx form, not served here): the
// receiver of the Firebase.analytics / Firebase.remoteConfig extensions.
package com.google.firebase

/** Entry point for the Firebase Kotlin extensions. */
object Firebase
