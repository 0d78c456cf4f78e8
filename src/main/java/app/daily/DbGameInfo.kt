/*
 * Mutable record of one played game's counts, timing and status flags, with optional remote
 * identifiers.
 */
package app.daily

/**
 * date defaults to construction time in epoch milliseconds; optional fields start null and
 * recordId at 0.
 */
data class DbGameInfo(
    @JvmField
    var moves: Int,
    @JvmField
    var elapsedTime: Long,
    @JvmField
    var undoCount: Int,
    @JvmField
    val date: Long = System.currentTimeMillis(),
    @JvmField
    var autoComplete: Boolean,
    @JvmField
    var finished: Boolean,
    @JvmField
    var submitted: Boolean,
    @JvmField
    var movesByHint: Int? = null,
    @JvmField
    var serverId: Long? = null,
    @JvmField
    var firebaseEntry: String? = null,
    @JvmField
    var recordId: Long = 0
)
