// Stand-ins for ExoPlayer 2's Extractor, ExtractorsFactory and DefaultExtractorsFactory, named as
// MultiCallback uses them.
package media

import android.net.Uri

interface MediaSource

interface MediaSourceFactory {
    fun createSources(uri: Uri?, requestHeaders: Map<*, *>?): Array<MediaSource>
    fun createInitializers(): Array<MediaSource>
}

object MediaSourceLists {
    @JvmStatic
    fun forUri(factory: MediaSourceFactory, uri: Uri?, requestHeaders: Map<*, *>?): Array<MediaSource> =
        factory.createInitializers()

    @JvmStatic
    fun defaults(): Array<MediaSource> = emptyArray()
}
