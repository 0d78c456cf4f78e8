/*
 * Turns a numeric timestamp into a DailyStreakTransaction handler that reuses this object's
 * default games, streak flag and callback.
 */
package app.daily

import kotlin.jvm.internal.Lambda

class DailyStreakFactory(val defaultGames: Long, val countStreak: Boolean,
                         val callback: (Long, Long, Long) -> Unit) : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        val timestamp = (p1 as Number).toLong()
        return DailyStreakTransaction(defaultGames, timestamp, countStreak, callback)
    }
}
