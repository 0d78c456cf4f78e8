// Stand-in for a library release hook that MultiCallback calls; nothing to release here.
package cleanup

object ReleaseHook {
    @JvmStatic
    fun onRelease() {
    }
}
