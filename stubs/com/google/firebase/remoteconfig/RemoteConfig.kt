// Stand-in for the firebase-config Kotlin extension on com.google.firebase.Firebase (not served here).
package com.google.firebase.remoteconfig

import com.google.firebase.Firebase

/** The remote config instance. */
val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = FirebaseRemoteConfig.getInstance()
