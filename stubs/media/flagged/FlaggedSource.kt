// Stand-in for an ExoPlayer 2 extractor with flags, named as MultiCallback uses it.
package media.flagged

import media.MediaSource

class FlaggedSource(val flags: Int) : MediaSource
