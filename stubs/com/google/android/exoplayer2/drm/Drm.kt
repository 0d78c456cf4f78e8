// Stand-ins for obfuscated ExoPlayer 2 DRM types used by app/bootstrap's merged callbacks:
// e_2.a_2 = DrmSessionEventListener.EventDispatcher (drmSessionManagerError), f_2.b_2 =
// DrmSessionReference (release).
package com.google.android.exoplayer2.drm

class e_2 {
    open class a_2 {
        open fun e(error: Exception?) {
        }
    }
}

class f_2 {
    fun interface b_2 {
        fun release()
    }
}
