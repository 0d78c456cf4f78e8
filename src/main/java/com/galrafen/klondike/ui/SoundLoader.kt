package com.galrafen.klondike.ui

import android.media.SoundPool

/**
 * Loads a sound resource by name into a [android.media.SoundPool].
 *
 * <p>Takes a raw resource name as parameter and returns
 * the load ID from [android.media.SoundPool.load].</p>
 */
class SoundLoader(private val widget: KlondikeWidget, private val pool: SoundPool) : (String) -> Int {
    override fun invoke(name: String): Int {
        // getIdentifier returns 0 when no raw resource has this name.
        val resource = widget.resources.getIdentifier(name, "raw", widget.context.packageName)
        // The last argument is the load priority.
        return pool.load(widget.context, resource, 0)
    }
}
