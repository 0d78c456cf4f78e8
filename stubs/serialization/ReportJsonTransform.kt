// Stand-in for Crashlytics' CrashlyticsReportJsonTransform (its ObjectParser and encoder), named
// as MultiCallback uses it.
package serialization

import android.util.JsonReader
import encoders.JsonEncoder
import java.io.IOException

object ReportJsonTransform {
    @JvmField
    val JSON_ENCODER = JsonEncoder()

    fun interface ObjectParser {
        @Throws(IOException::class)
        fun readFileEntry(reader: JsonReader): Any?
    }
}
