/*
 * When a read of a game start timestamp completes, starts a transaction on the "last" child with a
 * handler built from that timestamp. It then adds this game's totals into a per-day summary node
 * keyed by the start date. A failed read writes nothing.
 */
package app.daily

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ServerValue
import com.google.firebase.database.Transaction
import app.daily.FirebaseDatabase as DailyDates
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class UserSummaryUpdater(
    private val localUserData: DatabaseReference,
    private val transactionListener: (Long) -> Transaction.Handler,
    private val localUserSummary: DatabaseReference,
    private val completedAt: Long,
    private val moveCount: Int,
    private val undoTotal: Int,
    private val elapsedTotal: Long
) : OnCompleteListener<DataSnapshot> {
    override fun onComplete(task: Task<DataSnapshot>) {
        // On failure neither the transaction nor the summary update is started.
        if (task.isSuccessful) {
            // Throws ClassCastException if the value is not a Long.
            val gameStartedAt = task.result.value as Long
            val timeZone = DailyDates.timeZone
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = gameStartedAt
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            // The day key follows DailyDates.timeZone, not the device zone, so the same instant
            // can fall on different dates; Locale.US keeps the digits stable.
            dateFormat.timeZone = timeZone
            val dateKey = dateFormat.format(calendar.time)
            // The transaction and the summary update run independently; neither waits for the
            // other.
            localUserData.child("last").runTransaction(transactionListener(gameStartedAt))
            // Server-side increments add to existing totals, so concurrent writers do not
            // overwrite each other; games grows by one per successful call, and null means no
            // completion callback.
            localUserSummary.child(dateKey).updateChildren(
                mapOf(
                    Pair("games", ServerValue.increment(1L)),
                    Pair("completed", ServerValue.increment(completedAt)),
                    Pair("moves", ServerValue.increment(moveCount.toLong())),
                    Pair("undo", ServerValue.increment(undoTotal.toLong())),
                    Pair("time", ServerValue.increment(elapsedTotal))
                ), null
            )
        }
    }
}
