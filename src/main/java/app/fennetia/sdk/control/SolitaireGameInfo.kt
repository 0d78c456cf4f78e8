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

/**
 * The same record under the names the resubmit and challenge callers use: gameType is the move
 * count, gameTime the play time in ms, gameState whether the game finished and needsSubmit whether
 * it was a challenge game (gameState is nullable only to tell this factory from the constructor).
 */
fun SolitaireGameInfo(gameId: Long, gameType: Int, gameTime: Long, gameState: Boolean?, needsSubmit: Boolean = false) =
	SolitaireGameInfo(gameId, gameType, gameTime, gameState == true, isChallenge = needsSubmit)
