package app.daily

/**
 * date defaults to creation time in epoch milliseconds; id starts at 0.
 */
data class DbGameInfo(
    var moves: Int,
    var elapsedTime: Long,
    var undo: Int,
    val date: Long = System.currentTimeMillis(),
    var autoComplete: Boolean,
    var finished: Boolean,
    var submitted: Boolean,
    var movesByHint: Int? = null,
    var serverId: Long? = null,
    var firebaseEntry: String? = null,
    var id: Long = 0
)
