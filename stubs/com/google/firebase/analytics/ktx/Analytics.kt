// Stand-in for the firebase-analytics-ktx extensions (Firebase Analytics, not served here).
package com.google.firebase.analytics.ktx

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

/** The analytics instance (the stand-in needs no context). */
val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.getInstance(null)

/** Logs an event whose parameters are set in block. */
fun FirebaseAnalytics.logEvent(name: String, block: ParametersBuilder.() -> Unit) {
    logEvent(name, ParametersBuilder().apply(block).bundle)
}

/** Collects event parameters into a Bundle. */
class ParametersBuilder {
    /**
     * Only the bundle here; the SDK's builder also has param functions that add each parameter.
     */
    val bundle = Bundle()
}
