/*
 * Updates one daily play record through a Realtime Database transaction and passes the committed
 * games, streak and timestamp to the callback. doTransaction adds the stored games, and the stored
 * streak when countStreak is set, to defaultGames. It writes the new timestamp and keeps the
 * stored record's calendar day in lastDate. onComplete compares that day with the committed
 * timestamp's day. If they differ, it pulls games back to defaultGames with a server-side
 * increment before calling back.
 */
package app.daily

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.ServerValue
import com.google.firebase.database.Transaction
import app.daily.FirebaseDatabase as GameDatabase
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Updates plays and streak */
class DailyStreakTransaction(val defaultGames: Long, val timestamp: Long,
                             val countStreak: Boolean,
                             val callback: (Long, Long, Long) -> Unit) : Transaction.Handler {
    /**
     * Set in doTransaction and read in onComplete. It stays empty when no record existed before.
     */
    var lastDate: String = ""

    override fun doTransaction(data: MutableData): Transaction.Result {
        // Stored games are added whatever their day. A later day is corrected in onComplete
        // after the commit.
        var games = defaultGames
        // Without countStreak the stored streak is ignored, so the written streak falls back to
        // defaultGames.
        var streak = defaultGames
        if (data.value != null) {
            // The stored timestamp and games must be Long values; any other type throws here.
            val last = data.child("timestamp").value as Long

            val cal = Calendar.getInstance()
            cal.timeInMillis = last

            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            // Both methods format in this same zone, so lastDate and date compare as calendar days
            // in GameDatabase.timeZone.
            sdf.timeZone = GameDatabase.timeZone

            lastDate = sdf.format(cal.time)
            games += data.child("games").value as Long
            if (countStreak) {
                streak += data.child("streak").value as? Long ?: 0L
            }
        }
        Log.d("GameDatabase", "transaction begin $timestamp $games $lastDate")
        data.value = mapOf("timestamp" to timestamp, "games" to games, "streak" to streak)
        return Transaction.success(data)
    }

    override fun onComplete(problem: DatabaseError?, committed: Boolean, snapshot: DataSnapshot?) {
        if (snapshot != null && committed) {
            val timestamp = snapshot.child("timestamp").value as Long

            val cal = Calendar.getInstance()
            cal.timeInMillis = timestamp

            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            sdf.timeZone = GameDatabase.timeZone

            val date = sdf.format(cal.time)

            val games1 = snapshot.child("games").value as Long
            var games = games1
            val streak = snapshot.child("streak").value as Long
            // Another day than the one read at the start: the games count starts over
            if (date != lastDate) {
                games = defaultGames
            }
            Log.d("GameDatabase", "transaction end $games1 $games")
            // Example: with defaultGames 1 and 3 games stored yesterday, the commit writes 4, the
            // days differ, games becomes 1 and the increment is -3. With no earlier record,
            // lastDate is empty and the days differ, but games already equals defaultGames, so
            // nothing is written.
            if (games != games1)
                snapshot.ref.child("games").setValue(ServerValue.increment(games - games1))

            callback(games, streak, timestamp)
        }
    }
}
