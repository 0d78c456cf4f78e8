package app.fennetia.sdk.control

/**
 * One game's outcome. isChallenge defaults to false, so ordinary games may omit it.
 */
data class SolitaireGameInfo(
	val gameId: Long,
	val moves: Int,
	val elapsedTime: Long,
	val finished: Boolean,
	val isChallenge: Boolean = false
)
