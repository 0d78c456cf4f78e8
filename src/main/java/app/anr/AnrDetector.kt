/*
 * Detects when this app's own process is listed as not responding and sends one report for each
 * new main-thread stack. checkTask gets the ActivityManager and hands it to reportAnr. reportAnr
 * scans the processes in error state and keeps only NOT_RESPONDING entries whose uid equals
 * appUid. It turns the main looper thread's stack into a JSON array string and sends an AnrReport
 * unless that string equals lastStackTrace or AnrStorage.isBlocked rejects the thread.
 * lastStackTrace is the only state kept between calls.
 */
package app.anr

import android.app.ActivityManager
import android.content.Context
import android.os.Looper
import app.core.AppContext
import app.errorreport.ErrorReporter
import app.reports.AnrReport
import app.reports.AnrStorage
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import org.json.JSONArray

object AnrDetector {
    @JvmField
    var lastStackTrace = ""

    @JvmField
    val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    @JvmField
    val appUid = android.os.Process.myUid()

    @JvmField
    val checkTask: Runnable = object : Runnable {
        override fun run() {
            // Skips the check while ErrorReporter.isTracked holds for this runnable, the same
            // object that is passed to report on failure below.
            if (ErrorReporter.isTracked(this)) {
                return
            }
            try {
                val activityManager = AppContext.get().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                reportAnr(activityManager)
            } catch (e: Exception) {
                // Ignore exceptions silently
            } catch (e: Throwable) {
                // Exceptions are dropped by the catch above, so only throwables that are not
                // Exceptions, such as Errors, reach ErrorReporter.
                ErrorReporter.report(e, this)
            }
        }
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun reportAnr(activityManager: ActivityManager) {
        if (ErrorReporter.isTracked(AnrDetector::class.java)) {
            return
        }
        try {
            // This can be null when no process is in an error state, which the null check below
            // covers.
            val processes = activityManager.processesInErrorState
            if (processes != null) {
                for (process in processes) {
                    // Check if process is not responding
                    if (process.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                        // Check if the process is the app's and not any other app
                        if (process.uid == appUid) {
                            // Reads the stack of the main looper's thread, not the calling
                            // thread's.
                            val thread = Looper.getMainLooper().thread
                            val stackTraceElements = thread.stackTrace
                            val stackTrace = JSONArray().apply {
                                for (element in stackTraceElements) {
                                    put(element.toString())
                                }
                            }.toString()
                            // Same JSON as the last report: move to the next process without
                            // changing any state.
                            if (stackTrace == lastStackTrace) {
                                continue
                            }
                            // When isBlocked is false nothing is recorded, so a later check can
                            // still report this stack.
                            if (!AnrStorage.isBlocked(thread)) {
                                continue
                            }
                            // Stored before sending so the next call suppresses this stack.
                            lastStackTrace = stackTrace
                            AnrReport(process.shortMsg, stackTrace).send()
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            ErrorReporter.report(t, AnrDetector::class.java)
        }
    }
}
