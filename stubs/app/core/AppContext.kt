// Stand-in for the Facebook SDK's application-context holder (FacebookSdk.getApplicationContext),
// named as app/anr/AnrDetector.kt uses it. Nothing sets it here: the ANR check is never scheduled.
package app.core

import android.content.Context

object AppContext {
    lateinit var context: Context

    @JvmStatic
    fun get(): Context = context
}
