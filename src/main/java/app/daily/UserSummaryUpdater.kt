package app.daily

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import app.daily.FirebaseDatabase as DailyDates
import h8.a_2
import h8.b
import h8.d_2
import h8.e
import h8.h
import h8.l
import h8.m_2
import h8.o_2
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class UserSummaryUpdater(
    private val localUserData: d_2,
    private val transactionListener: (Long) -> o_2.b_2,
    private val localUserSummary: d_2,
    private val completedAt: Long,
    private val moveCount: Int,
    private val undoTotal: Int,
    private val elapsedTotal: Long
) : OnCompleteListener<Any?> {
    override fun onComplete(task: Task<Any?>) {
        // A failed task writes nothing; both updates run only on success.
        if (task.isSuccessful) {
            // Throws ClassCastException if the result is not a_2 or b() is not a Long.
            val gameStartedAt = (task.result as a_2).b() as Long
            val timeZone = DailyDates.timeZone
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = gameStartedAt
            // Locale.US keeps ASCII digits; the DailyDates zone, not the device zone, decides the
            // day key.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            dateFormat.timeZone = timeZone
            val dateKey = dateFormat.format(calendar.time)
            localUserData.e("last").h(transactionListener(gameStartedAt))
            localUserSummary.e(dateKey).l(
                mapOf(
                    Pair("games", m_2.a(1L)),
                    Pair("completed", m_2.a(completedAt)),
                    Pair("moves", m_2.a(moveCount.toLong())),
                    Pair("undo", m_2.a(undoTotal.toLong())),
                    Pair("time", m_2.a(elapsedTotal))
                ), null
            )
        }
    }
}
