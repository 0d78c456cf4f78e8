// Stand-in for com.facebook.FacebookSdk (Facebook SDK): only the automatic-logging setting that
// app/errorreport/ErrorReporter.kt checks; it is off, as in an app without a Facebook app id.
package com.facebook

object FacebookSdk {
    @JvmStatic
    fun getAutoLogAppEventsEnabled(): Boolean = false
}
