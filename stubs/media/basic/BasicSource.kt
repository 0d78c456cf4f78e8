// Stand-in for an ExoPlayer 2 extractor, named as MultiCallback uses it.
package media.basic

import media.MediaSource

class BasicSource : MediaSource
