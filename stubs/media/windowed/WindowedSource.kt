// Stand-in for ExoPlayer 2's TsExtractor (mode, flags, timestamp search bytes), named as
// MultiCallback uses it.
package media.windowed

import media.MediaSource

class WindowedSource(val mode: Int, val flags: Int, val searchBytes: Int) : MediaSource
