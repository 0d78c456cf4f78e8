package app.errorreport

import com.facebook.FacebookSdk
import com.facebook.internal.instrument.ExceptionAnalyzer
import com.facebook.internal.instrument.InstrumentData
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
        // The object is tracked even when this check stops the throwable from being forwarded.
        if (FacebookSdk.getAutoLogAppEventsEnabled()) {
            ExceptionAnalyzer.execute(e)
            InstrumentData.Builder.build(e, InstrumentData.Type.CrashShield).save()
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
