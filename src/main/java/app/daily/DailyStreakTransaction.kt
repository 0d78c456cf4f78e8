package app.daily

import android.util.Log
import com.google.firebase.database.MutableData
import app.daily.FirebaseDatabase as GameDatabase
import h8.a
import h8.a_2
import h8.b
import h8.b_2
import h8.e
import h8.i
import h8.m_2
import h8.o_2
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Updates plays and streak */
class DailyStreakTransaction(val defaultGames: Long, val timestamp: Long,
                             val countStreak: Boolean,
                             val callback: (Long, Long, Long) -> Unit) : o_2.b_2 {
    /**
     * Set in b and read in a. It stays empty when no record existed before.
     */
    var lastDate: String = ""

    override fun b(data: MutableData): o_2.c_2 {
        // Stored games are added whatever their day. A later day is corrected in a after the
        // commit.
        var games = defaultGames
        var streak = defaultGames
        if (data.value != null) {
            val last = data.child("timestamp").value as Long

            val cal = Calendar.getInstance()
            cal.timeInMillis = last

            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            sdf.timeZone = GameDatabase.timeZone

            lastDate = sdf.format(cal.time)
            games += data.child("games").value as Long
            // Without countStreak, the stored streak is replaced by defaultGames.
            if (countStreak) {
                streak += data.child("streak").value as? Long ?: 0L
            }
        }
        Log.d("GameDatabase", "transaction begin $timestamp $games $lastDate")
        // The timestamp is overwritten each run, so lastDate always comes from the value read in
        // this attempt.
        data.value = mapOf("timestamp" to timestamp, "games" to games, "streak" to streak)
        return o_2.b(data)
    }

    override fun a(problem: b_2?, committed: Boolean, snapshot: a_2?) {
        if (snapshot != null && committed) {
            val timestamp = snapshot.a("timestamp").b() as Long

            val cal = Calendar.getInstance()
            cal.timeInMillis = timestamp

            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            sdf.timeZone = GameDatabase.timeZone

            val date = sdf.format(cal.time)

            val games1 = snapshot.a("games").b() as Long
            var games = games1
            val streak = snapshot.a("streak").b() as Long
            // Another day than the one read at the start: the games count starts over
            if (date != lastDate) {
                games = defaultGames
            }
            Log.d("GameDatabase", "transaction end $games1 $games")
            if (games != games1)
                // Stored 5 games yesterday with defaultGames 1 gives 6 committed. The new date
                // resets games to 1, so -5 is written.
                snapshot.b.e("games").i(m_2.a(games - games1))

            callback(games, streak, timestamp)
        }
    }
}
