/*
 * Keeps the app's local storage in one singleton: properties backed by SharedPreferences for
 * settings, rankings, timer history and daily tickets, plus a Room database reached through roomDb
 * and its GameDao. Both sharedPref and roomDb are lateinit, so they must be assigned before any
 * member that uses them runs, or access throws. Game records go to the DAO through insertGame,
 * updateGameStatus and getLastGameDate. Rankings are turned to and from JSON with Gson. Ticket
 * counts live in preferences and are published through ticketStateMutable, which refillTickets
 * rebuilds and refreshTicketState checks ticketLocalDiff against.
 */
package com.galrafen.klondike.app.db

import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.daily.DbGameInfo
import app.daily.TicketStatus
import app.fennetia.sdk.control.AddGameRecordNormalControl
import com.google.gson.Gson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object LocalDatabase {

    interface GameDao {
        suspend fun insertGameRecord(game: DbGameInfo): Long

        suspend fun updateServerId(id: Long, serverId: Long)

        suspend fun getGameRecords(date: Long): List<DbGameInfo>

        suspend fun getDateBefore(id: Long): List<Long>

        suspend fun updateSubmitted(id: Long, submitted: Boolean)

        suspend fun updateGameDate(id: Long, date: Long)
    }

    lateinit var sharedPref: SharedPreferences

    var elapsedTime
        get() = sharedPref.getLong("elapsedTime", 0L)
        set(value) {
            sharedPref.edit { putLong("elapsedTime", value) }
        }
    var isMirrorMode
        get() = sharedPref.getBoolean("mirrorMode", false)
        set(value) {
            sharedPref.edit { putBoolean("mirrorMode", value) }
        }
    var actionPointMode
        get() = sharedPref.getInt("actionPointMode", 0)
        set(value) {
            sharedPref.edit { putInt("actionPointMode", value) }
        }

    var currentConsumeChance
        get() = sharedPref.getInt("currentConsumeChance", 0)
        set(value) {
            sharedPref.edit { putInt("currentConsumeChance", value) }
        }

    /**
     * A missing value is stored as -1, which reads back as null.
     */
    var savedGameId: Long?
        get() {
            return try {
                val v = sharedPref.getLong("savedGameId", -1L)
                if (v == -1L) null else v
            } catch (exc: ClassCastException) {
                val v = sharedPref.getInt("savedGameId", -1)
                if (v == -1) null else v.toLong()
            }
        }
        set(value) = sharedPref.edit {
            // Null removes the key instead of storing -1, so the getter still returns null.
            if (value == null) remove("savedGameId") else putLong("savedGameId", value)
        }

    suspend fun insertGame(game: DbGameInfo): Long =
        roomDb.gameDao().insertGameRecord(game)


    suspend fun updateGameStatus(id: Long, submitted: Boolean) =
        roomDb.gameDao().updateSubmitted(id, submitted)


    /**
     * Stored as one comma-joined string, for example [12, 30] becomes "12,30". An empty string
     * reads back as an empty list, and a part that is not a number throws NumberFormatException.
     */
    var movesRank: List<Int>
        get() = sharedPref.getString("movesRank", "")!!.let {
            if (it.isEmpty()) {
                emptyList()
            } else {
                it.split(",").map { s -> s.toInt() }
            }
        }
        set(value) = sharedPref.edit {
            putString("movesRank", value.joinToString(","))
        }

    var timeRank: List<Long>
        get() = sharedPref.getString("timeRank", "")!!.let {
            if (it.isEmpty()) {
                emptyList()
            } else {
                it.split(",").map { s -> s.toLong() }
            }
        }
        set(value) = sharedPref.edit {
            putString("timeRank", value.joinToString(","))
        }

    /**
     * Packs both rankings into GameData JSON; restoreGameData reverses this and overwrites both
     * preference keys.
     */
    fun serializeGameState(): String = Gson().toJson(
        AddGameRecordNormalControl.GameData(
            movesRank = movesRank,
            timeRank = timeRank
        )
    )

    fun restoreGameData(gameDataJson: String) {
        val gameData = Gson().fromJson(gameDataJson, AddGameRecordNormalControl.GameData::class.java)
        movesRank = gameData.movesRank
        timeRank = gameData.timeRank
    }

    /**
     * The date of the last game stored before the game with this id, or null when there is none.
     */
    suspend fun getLastGameDate(id: Long): Long? {
        // Returns the smallest of the dates getDateBefore gives, or null when that list is empty.
        val dates = roomDb.gameDao().getDateBefore(id)
        return dates.minOrNull()
    }

    private val timerHistory: String
        get() = sharedPref.getString("timerHistory", "")!!

    private fun setTimerHistory(value: String) {
        sharedPref.edit { putString("timerHistory", value) }
    }

    fun appendTimerHistory(str: String) {
        // Locks on this object so that the read and the write of the concatenated history cannot
        // interleave between threads. This is a different lock from the synchronized(Unit) used by
        // the ticket code.
        synchronized(this) {
            setTimerHistory(timerHistory + str)
        }
    }

    lateinit var roomDb: LocalRoomDatabase

    abstract class LocalRoomDatabase : RoomDatabase() {
        abstract fun gameDao(): GameDao
    }

    val MIGRATION_1_2 = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Adds a nullable column, so existing rows get NULL and need no default value.
            database.execSQL("ALTER TABLE games ADD COLUMN moves_by_hint INTEGER")
        }
    }

    var currentTickets
        get() = sharedPref.getInt("currentTickets", 10)
        set(value) = sharedPref.edit { putInt("currentTickets", value) }

    private var ticketTimestamp
        get() = sharedPref.getLong("ticketTimestamp", 0L)
        set(value) = sharedPref.edit { putLong("ticketTimestamp", value) }

    private var ticketLocalDiff
        get() = sharedPref.getInt("ticketLocalDiff", 0)
        set(value) = sharedPref.edit { putInt("ticketLocalDiff", value) }

    // Names GcHelper and the app/gc helpers call for the ticket members of this object.
    fun getTicketCount(): Int = currentTickets
    /**
     * The JvmName gives these accessors JVM names that do not clash with the ones Kotlin generates
     * for the private properties.
     */
    @JvmName("putTicketTimestamp")
    fun setTicketTimestamp(value: Long) {
        ticketTimestamp = value
    }
    @JvmName("ticketLocalDiffValue")
    fun getTicketLocalDiff(): Int = ticketLocalDiff
    val mutableTicketState: MutableStateFlow<TicketStatus> get() = ticketStateMutable
    fun notifyTicketsChanged() = refreshTicketState()
    /** Keeps the chance count the server has not confirmed (currentConsumeChance). */
    fun savePendingChance(count: Int) {
        currentConsumeChance = count
    }
    @JvmName("actionPointModeValue")
    fun getActionPointMode(): Int = actionPointMode
    @JvmName("sharedPreferences")
    fun getSharedPref(): SharedPreferences = sharedPref
    val gameDataStr: String get() = serializeGameState()
    /** The ticket state EntryViewModel shows (its name for ticketState). */
    val playersFlow: StateFlow<TicketStatus> get() = ticketState
    suspend fun setSubmitted(id: Long, submitted: Boolean) = updateGameStatus(id, submitted)

    fun addTicketLocalDiff(diff: Int) {
        // Adds the diff and then clamps the stored sum through refreshTicketState while the Unit
        // lock is held.
        synchronized(Unit) {
            ticketLocalDiff += diff
            refreshTicketState()
        }
    }

    /**
     * Starts from TicketStatus(10, 0, 10, 60000) until refillTickets publishes the values it
     * computes.
     */
    private val ticketStateMutable = MutableStateFlow(TicketStatus(10, 0, 10, 60000))

    val ticketState: StateFlow<TicketStatus> = ticketStateMutable.asStateFlow()

    // keeps the local ticket difference within the range allowed by the current ticket state
    private fun refreshTicketState() = synchronized(Unit) {
        // Clamps to the range [-num, limit - num]. For num 3 and limit 10 the range is [-3, 7], so
        // a diff of 9 is stored as 7. Only the preference is written here; the flow is left
        // unchanged.
        val state = ticketState.value
        sharedPref.edit {
            putInt(
                "ticketLocalDiff",
                ticketLocalDiff.coerceIn(-state.num, state.limit - state.num)
            )
        }
    }

    // adds one ticket per elapsed refill period, capped at ticketsMax
    fun refillTickets(fromSharedPref: Boolean) {
        val currentMillis = System.currentTimeMillis()
        // When fromSharedPref is true, the period and cap come from preferences (60000 ms and 10
        // by default); otherwise they come from the state currently published.
        val refillMillis = if (fromSharedPref) {
            sharedPref.getLong("ticketsRefill", 60_000)
        } else ticketState.value.refillMillis
        val ticketsMax = if (fromSharedPref) {
            sharedPref.getInt("ticketsMax", 10)
        } else ticketState.value.limit
        ticketStateMutable.value = synchronized(Unit) {
            val storedTickets = currentTickets
            val storedTimestamp = ticketTimestamp
            // Counts whole periods since the stored timestamp. For 150000 ms elapsed with a 60000
            // ms period, this gives 2.
            val updatedTickets = ((currentMillis - storedTimestamp) / refillMillis).toInt()
            var nextTickets = storedTickets + updatedTickets
            // At the cap, the count is stored as ticketsMax and the published timestamp is 0. The
            // stored ticketTimestamp is left as it was.
            if (nextTickets >= ticketsMax) {
                nextTickets = ticketsMax
                currentTickets = ticketsMax
                TicketStatus(
                    nextTickets,
                    0,
                    ticketsMax,
                    refillMillis
                )
            } else {
                if (updatedTickets > 0) {
                    // Moves the timestamp forward by whole periods only, so the part of a period
                    // already elapsed still counts next time. Example: 3 tickets at time T,
                    // checked at T+150000, become 5 tickets with the timestamp set to T+120000.
                    ticketTimestamp += (updatedTickets * refillMillis)
                    currentTickets += updatedTickets.toInt()
                }
                TicketStatus(
                    nextTickets,
                    storedTimestamp + (updatedTickets * refillMillis),
                    ticketsMax,
                    refillMillis
                )
            }
        }
        refreshTicketState()
    }

}
