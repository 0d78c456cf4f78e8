/*
 * Maps a drawable name to its resource ID in one package, or 0 if absent.
 */
package cardui

import android.content.res.Resources

class ResourceIdLookup(
    private val resources: Resources,
    private val packageName: String
) : (String) -> Int {

    override fun invoke(name: String): Int =
        resources.getIdentifier(name, "drawable", packageName)
}
