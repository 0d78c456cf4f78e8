// Stand-ins for the Facebook SDK's instrument reports (InstrumentData, InstrumentUtility and the
// ANR report file filter), named as app/anr uses them. No report is stored or sent here.
package app.reports

import java.io.File
import java.io.FileFilter
import org.json.JSONArray
import org.json.JSONObject

class AnrReport(val cause: String?, val stackTrace: String?) {
    /** Name of the file the report was loaded from. */
    var file: String? = null

    fun isValid(): Boolean = cause != null && stackTrace != null

    /**
     * Every pair of reports counts as equal, whereas the Facebook SDK orders instrument reports by
     * their timestamp.
     */
    fun compareWith(other: AnrReport): Int = 0

    fun send() {
    }

    companion object {
        /**
         * Nothing is read from the file: the report has neither cause nor stack trace, so isValid
         * is false, whereas the SDK parses the saved report's JSON.
         */
        fun fromFile(file: File): AnrReport = AnrReport(null, null).also { it.file = file.name }
    }
}

class AnrReportFilter : FileFilter {
    override fun accept(pathname: File): Boolean = pathname.name.startsWith("anr_log_")

    companion object {
        @JvmField
        val INSTANCE = AnrReportFilter()
    }
}

/** The server's answer to posted reports. */
class ReportResponse(val error: Any?, val jsonObject: JSONObject?)

object AnrStorage {
    fun isBlocked(thread: Thread): Boolean = false

    /**
     * With no directory there are no report files to list, whereas the SDK gives its instrument
     * report folder.
     */
    fun reportDir(): File? = null

    /**
     * The callback is never called, whereas the SDK posts the reports and calls back with the
     * response.
     */
    fun postReports(key: String, reports: JSONArray, callback: (ReportResponse) -> Unit) {
    }

    fun deleteReport(name: String?): Boolean = false
}
