package app.callbacks

import app.daily.DbGameInfo
import app.ui.listeners.PreferenceUtilsKt
import com.galrafen.klondike.app.db.LocalDatabase
import kotlinx.coroutines.Deferred
import java.util.Calendar
import java.util.TimeZone

suspend fun dailyBadgeCoroutine(dbIdAsync: Deferred<Long>, dbGameInfo: DbGameInfo)
{
    // compare the stored date for this game with the game info's date (GMT+9 timezone)
    // if they fall on different days, then display rank badge
    val calendarNow = Calendar.getInstance(TimeZone.getTimeZone("GMT+9"))
    val dbId = dbIdAsync.await()
    // get the last game played date timestamp from db
    calendarNow.timeInMillis = LocalDatabase.getLastGameDate(dbId) ?: 0L

    val calendarInfo = Calendar.getInstance(TimeZone.getTimeZone("GMT+9"))
    calendarInfo.timeInMillis = dbGameInfo.date

    // The year is checked too, because equal day-of-year values in different years are different
    // days.
    if (
        calendarNow.get(Calendar.DAY_OF_YEAR) != calendarInfo.get(Calendar.DAY_OF_YEAR) ||
        calendarNow.get(Calendar.YEAR) != calendarInfo.get(Calendar.YEAR)
    ) {
        PreferenceUtilsKt.saveBoolean(LocalDatabase, "editor","displayRankBadge", true)
    }
}
