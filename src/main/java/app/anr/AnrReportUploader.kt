/*
 * Uploads stored ANR reports in batches of at most five and deletes the sent ones once the server
 * confirms them. uploadReports lists report files through AnrReportFilter, parses them with
 * AnrReport.fromFile, drops invalid ones and sorts the rest with compareWith. It posts the first
 * five as a JSON array under "anr_reports". In the callback it deletes exactly those files when
 * the response has no error and "success" is true.
 */
package app.anr

import app.errorreport.ErrorReporter
import app.reports.AnrReport
import app.reports.AnrReportFilter
import app.reports.AnrStorage
import com.facebook.internal.Utility
import java.util.Comparator
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import org.json.JSONException

object AnrReportUploader {
    @JvmField
    val uploading = AtomicBoolean(false)

    @JvmStatic
    fun uploadReports() {
        if (ErrorReporter.isTracked(AnrReportUploader::class.java)) {
            return
        }

        try {
            // Nothing is loaded or uploaded while data processing is restricted.
            if (Utility.isDataProcessingRestricted()) {
                return
            }

            // Load the stored reports, keep the valid ones and sort them
            val reports = (AnrStorage.reportDir()?.listFiles(AnrReportFilter.INSTANCE) ?: emptyArray())
                .map { AnrReport.Companion.fromFile(it) }
                .filter { it.isValid() }
                .sortedWith(ReportComparator())

            // Send at most 5 reports
            val reportsToProcess = JSONArray().apply {
                // With 8 valid reports, size is 5 and indices 0 to 4 are sent; with 2 reports,
                // both are sent.
                val size = reports.size.coerceAtMost(5)
                for (i in 0 until size) {
                    put(reports[i])
                }
            }

            AnrStorage.postReports("anr_reports", reportsToProcess) { graphResponse ->
                try {
                    if (graphResponse.error == null && graphResponse.jsonObject?.getBoolean("success") == true) {
                        // take(length) picks the same leading reports that were put into the
                        // array, so only sent files are deleted and the rest wait for a later
                        // call.
                        reports.take(reportsToProcess.length()).forEach { AnrStorage.deleteReport(it.file) }
                    }
                } catch (e: JSONException) {
                    // Reports are kept when the response can't be read
                }
            }
        } catch (t: Throwable) {
            ErrorReporter.report(t, AnrReportUploader::class.java)
        }
    }

    private class ReportComparator : Comparator<AnrReport> {
        override fun compare(h1: AnrReport, h2: AnrReport) = h1.compareWith(h2)
    }
}
