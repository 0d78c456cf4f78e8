package app.errorreport

import j2.i_2
import j2.u_2
import y2.b_2
import y2.c_2
import java.util.Collections
import java.util.WeakHashMap

/**
 * Remembers the objects whose code threw and, when enabled, reports the throwables.
 */
object ErrorReporter {
    /**
     * Weak keys: tracking never keeps an object alive, and its entry disappears once the object is
     * collected.
     */
    @JvmField
    val trackedObjects: MutableSet<Any?> = Collections.newSetFromMap(WeakHashMap())
    @JvmField
    var enabled: Boolean = false

    @JvmStatic
    fun report(e: Throwable, o: Any?) {
        // While disabled, nothing is tracked either, so isTracked stays false for objects reported
        // during that time.
        if (!enabled) {
            return
        }

        trackedObjects.add(o)
        // reading the field loads the SDK class before the settings check
        i_2.a
        // The object is tracked even when this check stops the throwable from being forwarded.
        if (u_2.c()) {
            b_2.a(e)
            c_2(e, c_2.b_2.CrashShield, null).c()
        }
    }

    /**
     * Determines if the object was tracked due to one of the exceptions reported for it.
     * @param o the object
     * @return true if this object is tracked
     */
    @JvmStatic
    fun isTracked(o: Any?): Boolean {
        return trackedObjects.contains(o)
    }
}
