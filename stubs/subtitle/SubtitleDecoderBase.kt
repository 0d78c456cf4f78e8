// Stand-ins for ExoPlayer 2's SimpleSubtitleDecoder and SubtitleOutputBuffer, named as
// TypedCallback uses them.
package subtitle

import decoder.BufferedDecoder
import decoder.DecoderOutput

/**
 * Takes an output count where ExoPlayer's SimpleSubtitleDecoder constructor takes a decoder name.
 */
abstract class SubtitleDecoderBase(outputCount: Int) : BufferedDecoder(outputCount)

abstract class SubtitleOutput : DecoderOutput()
