// Stand-in for Crashlytics' report JSON transform, named as MultiCallback uses it.
package send

import report.Payload

class JsonCodec {
    /**
     * Always gives {} here, where Crashlytics encodes the whole report.
     */
    fun toJson(payload: Payload?): String = "{}"

    companion object {
        @JvmField
        val TRANSFORM = JsonCodec()
    }
}
