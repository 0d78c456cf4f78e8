// Stand-in for com.google.firebase.ktx.Firebase (firebase-common-ktx, not served here): the receiver of
// the Firebase.database / Firebase.analytics / Firebase.remoteConfig extensions.
package com.google.firebase.ktx

/** Entry point for the Firebase Kotlin extensions. */
object Firebase
