// Stand-ins for ExoPlayer 2's MediaCodecUtil (ScoreProvider, DecoderQueryException) and
// MediaCodecInfo, named as app/bootstrap's merged callbacks use them.
package mediacodec

import com.google.android.exoplayer2.Format
import java.util.regex.Pattern

object MediaCodecUtil {
    @JvmField
    val PROFILE_PATTERN: Pattern = Pattern.compile("^\\D?(\\d+)$")

    fun interface ScoreProvider {
        fun getScore(obj: Any?): Int
    }

    class DecoderQueryException(cause: Throwable?) : Exception(cause)
}

open class CodecInfo(@JvmField val name: String) {
    /**
     * Always false here, where ExoPlayer checks the codec's capabilities.
     */
    @Throws(MediaCodecUtil.DecoderQueryException::class)
    open fun isFormatSupported(format: Format?): Boolean = false
}
