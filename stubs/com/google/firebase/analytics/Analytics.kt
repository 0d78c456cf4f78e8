// Stand-in for the firebase-analytics Kotlin extension on com.google.firebase.Firebase (not served here).
package com.google.firebase.analytics

import com.google.firebase.Firebase

/** The analytics instance (the stand-in needs no context). */
val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.getInstance(null)
