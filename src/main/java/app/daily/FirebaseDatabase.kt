/*
 * Stores one player's daily challenge record and achievement string in the Firebase Realtime
 * Database. One-off reads turn the get() task into a suspending call, and writes that depend on
 * the stored values run as transactions. rootRef, statusRef and leaderboardRef must be assigned
 * before use; while they are null, the methods return an empty list, null or false. startChallenge
 * sets game_started, and submitChallenge consumes it, updates the counts, then pushes a
 * leaderboard entry and bumps the status counter; getChallengeStatus(true) submits an unfinished
 * game as a loss.
 */
package app.daily

import achievement.Achievement
import achievement.Achievements
import achievement.Achievements.AchievementState
import android.util.Log
import stats.ChallengeStats
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.MutableData
import com.google.firebase.database.ServerValue
import com.google.firebase.database.Transaction
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import java.util.TimeZone
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.suspendCancellableCoroutine

object FirebaseDatabase {
    /**
     * Parent of the "challenge" and "achievements" nodes used by every public method.
     */
    var rootRef: DatabaseReference? = null

    var statusRef: DatabaseReference? = null
    /**
     * leaderboardRef gets one pushed child per committed submit, and statusRef is incremented once
     * after it; submitChallenge returns null without touching the challenge if either is null.
     */
    var challengeRef: DatabaseReference? = null
    var leaderboardRef: DatabaseReference? = null

    var currentUser: FirebaseUser? = null
    val timeZone: TimeZone = TimeZone.getTimeZone("GMT-7")
    val databaseRef: DatabaseReference

    init {
        databaseRef = Firebase.database.reference
        // keepSynced keeps a local copy of this node current even with no listener attached, so
        // reads of it can be answered from cache.
        databaseRef.child("challenge_params/entry").keepSynced(true)
    }

    /**
     * Integers arrive from the database as Long, hence the casts. A missing losses field reads as
     * 3, which is the count at which startChallenge refuses to start.
     */
    private fun parseStats(s: DataSnapshot): ChallengeStats {
        return ChallengeStats(
            lastRefill = s.child("last_refill").value as? Long ?: 0,
            wins = (s.child("wins").value as? Long ?: 0).toInt(),
            losses = (s.child("losses").value as? Long ?: 3).toInt(),
            gameStarted = s.child("game_started").value as? Boolean ?: false,
        )
    }

    // One character per achievement: 'c' collected, 'u' unlocked, anything else locked.
    private fun parseAchievements(s: String?): List<Achievements> {
        // Position i of the stored string is the state of the Achievement with ordinal i. For
        // example, "cu" with four achievements gives COLLECTED, UNLOCKED, LOCKED, LOCKED; extra
        // characters are ignored and null leaves every achievement locked.
        val values = Achievement.values()
        val states = MutableList(values.size) { AchievementState.LOCKED }
        s?.forEachIndexed { index, ch ->
            if (index < states.size) {
                states[index] = when (ch) {
                    'c' -> AchievementState.COLLECTED
                    'u' -> AchievementState.UNLOCKED
                    else -> AchievementState.LOCKED
                }
            }
        }
        return values.zip(states)
            .map { Achievements(it.first, it.second) }
    }

    suspend fun getAchievements(): List<Achievements> {
        val achieve = rootRef ?: return emptyList()
        // A failed read resumes with an empty list instead of throwing.
        return suspendCancellableCoroutine {
            achieve.child("achievements")
                .get()
                .addOnCompleteListener { task ->
                    it.resume(
                    when {
                        !task.isSuccessful -> emptyList()
                        else -> parseAchievements(task.result.value as? String)
                    }
                    )
                }
                .addOnCanceledListener {
                    // A cancelled task also reaches the complete listener, which has already
                    // resumed, so this second resume throws and is swallowed.
                    try {
                        it.resume(emptyList())
                    } catch (e: IllegalStateException) {
                        // the continuation was already resumed
                    }
                }
        }
    }

    /**
     * With checkActive, a game still marked started is closed as a loss with status -1. The stats
     * returned are then those after that submit, for example wins 2, losses 1 becomes losses 2.
     * This may be null if the submit fails.
     */
    suspend fun getChallengeStatus(checkActive: Boolean): ChallengeStats? {
        val userRef = rootRef ?: return null
        return suspendCancellableCoroutine<ChallengeStats?> {
            userRef.child("challenge").get().addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    it.resume(null)
                } else {
                    it.resume(parseStats(task.result))
                }
            }
        }
            ?.let {
                if(it.gameStarted && checkActive) {
                    submitChallenge(isWin = false, 0, 0, -1)
                } else it
            }
    }

    suspend fun resetChallenge(now: Long): Boolean {
        val challenge = rootRef?.child("challenge") ?: return false
        return suspendCancellableCoroutine {
            // updateChildren writes all four fields in one update; losses 0 restores the full
            // three lives.
            challenge.updateChildren(
                mapOf(
                    "last_refill" to now,
                    "game_started" to false,
                    "wins" to 0L,
                    "losses" to 0L,
                )
            ) { error, _ ->
                it.resume(error == null)
            }
        }
    }

    suspend fun setAchievementStatus(
        achievement: Achievement,
        state: AchievementState
    ): Pair<List<Achievements>, Boolean> {
        val achieve = rootRef ?: return Pair(emptyList(), false)
        // Working copy of the string, padded with 'l'. A stored "u" with three achievements
        // becomes u, l, l before the change is applied.
        val modified = MutableList(Achievement.values().size) { 'l' }
        return suspendCancellableCoroutine {
            Log.d("GameDatabase", "start set achievement status ${achievement.ordinal} $state")
            achieve.child("achievements").runTransaction(object: Transaction.Handler {
                // Set on each run of doTransaction, since the database may rerun it with fresher
                // data before committing.
                var statusChanged = false

                override fun doTransaction(currentData: MutableData): Transaction.Result {
                    val currentAchievements: String? = currentData.value as? String
                    currentAchievements?.take(modified.size)?.onEachIndexed { index, it -> modified[index] = it }
                    // an achievement that is already unlocked or collected is never set back to unlocked
                    if (currentAchievements?.getOrNull(achievement.ordinal) != null
                        && currentAchievements[achievement.ordinal] != 'l'
                        && state == AchievementState.UNLOCKED) {
                        statusChanged = false
                        return Transaction.success(currentData)
                    }
                    val newStatus = when (state) {
                        AchievementState.UNLOCKED -> 'u'
                        AchievementState.COLLECTED -> 'c'
                        AchievementState.LOCKED -> 'l'
                    }
                    // True only when the character really changes, for example 'u' to 'c'. Writing
                    // 'c' over 'c' still commits but reports no change.
                    statusChanged = modified[achievement.ordinal] != newStatus
                    modified[achievement.ordinal] = newStatus
                    currentData.value = modified.joinToString("")
                    return Transaction.success(currentData)
                }

                override fun onComplete(error: DatabaseError?, committed: Boolean, snapshot: DataSnapshot?) {
                    // A change counts only once the transaction has been stored.
                    val changed = statusChanged && committed && error == null
                    // The snapshot holds the data after the transaction, so the returned list
                    // reflects storage even when nothing was committed.
                    when (val i = snapshot?.value as? String) {
                        // With no snapshot the list is empty.
                        null -> it.resume(Pair(emptyList(), changed))
                        else -> it.resume(Pair(parseAchievements(i), changed))
                    }
                }
            })
        }
    }

    suspend fun startChallenge(): Boolean {
        val challenge = rootRef?.child("challenge") ?: return false
        // This is not cancellable, and a cancelled task resumes through both listeners, hence the
        // catch.
        val losses = suspendCoroutine<Int?> {
            challenge.child("losses").get()
                .addOnCompleteListener { task ->
                    it.resume(if (task.isSuccessful) (task.result.value as? Long)?.toInt() ?: 0 else null)
                }
                .addOnCanceledListener {
                    try {
                        it.resume(null)
                    } catch (e: IllegalStateException) {
                        // the continuation was already resumed
                    }
                }
        }
        // A failed or cancelled read gives null and is treated like having no lives left.
        if (losses == null || losses >= 3){
            return false
        }
        // The write is started without being awaited, so true means the losses check passed, not
        // that game_started was stored.
        challenge.child("game_started").setValue(true)
        return true
    }

    suspend fun submitChallenge(
        isWin: Boolean,
        moves: Int,
        playTime: Long,
        status: Int
    ): ChallengeStats? {
        val rootRef = rootRef ?: return null
        val leaderboardRef = leaderboardRef ?: return null
        val statusRef = statusRef ?: return null
        // Leaderboard entry; ServerValue.TIMESTAMP is replaced by the server's clock when written.
        val times = mutableMapOf<String, Any>(
            "timestamp" to ServerValue.TIMESTAMP,
            "is_win" to isWin,
            "moves" to moves,
            "time" to playTime,
            "status" to status
        )
        var submitted = false
        val response = suspendCancellableCoroutine<ChallengeStats?> {
            rootRef.child("challenge").runTransaction(object: Transaction.Handler {
                override fun doTransaction(currentData: MutableData): Transaction.Result {
                    val gameStarted = currentData.child("game_started").value as? Boolean
                    // Without a started game nothing is counted, so a second submit for the same
                    // game commits nothing and gives no leaderboard entry.
                    if (gameStarted != true) {
                        return Transaction.abort()
                    }
                    currentData.child("game_started").value = false
                    val wins =  currentData.child("wins").value as? Long ?: 0
                    val losses =  currentData.child("losses").value as? Long ?: 0
                    if (isWin) {
                        // Wins stop at 15 and losses at 3. With losses 2, a loss stores 3 and also
                        // zeroes wins.
                        currentData.child("wins").value = minOf(15, wins.toInt() + 1)
                        Log.d("GameDatabase", "submitChallenge $wins")
                    } else {
                        val newLosses = minOf(3, losses.toInt() + 1)
                        currentData.child("losses").value = newLosses
                        // the third loss also clears the win streak
                        if (newLosses == 3) {
                            currentData.child("wins").value = 0
                        }
                        Log.d("GameDatabase", "submitChallenge $losses")
                    }
                    // The entry records the counts from before this game: a win with wins 4 stored
                    // logs wins 4 while storing 5.
                    times["wins"] = wins
                    times["losses"] = losses
                    return Transaction.success(currentData)
                }

                override fun onComplete(error: DatabaseError?, committed: Boolean, snapshot: DataSnapshot?) {
                    submitted = error == null && committed
                    // Resumes with the stored stats even when aborted, so the caller still gets
                    // the current record.
                    it.resume(snapshot?.let { data -> parseStats(data) })
                }

            })
        }
        // An aborted or failed submit leaves the leaderboard and the status counter as they are.
        if (submitted) leaderboardRef.push().setValue(times) { error, _ ->
            Log.d("GameDatabase", "write update $error $moves $playTime $isWin")
            // Runs in the leaderboard write's callback, so the counter follows that write whatever
            // its error.
            statusRef.setValue(
                ServerValue.increment(1)
            ) { statusError, _ ->
                Log.d("GameDatabase", "status action write ${statusError}")
            }
        }
        // Returns without waiting for the leaderboard and status writes to finish.
        return response
    }
}
