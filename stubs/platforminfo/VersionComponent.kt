// Stand-in for firebase-common's LibraryVersionComponent.VersionExtractor, named as MultiCallback
// uses it.
package platforminfo

interface VersionComponent {
    fun interface Extractor {
        fun extract(context: Any?): String
    }
}
