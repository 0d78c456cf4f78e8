// Stand-in for an obfuscated ExoPlayer 2 source listener type that TypedCallback implements (no
// member is called).
package com.google.android.exoplayer2.source

class l_2 {
    interface a_2
}
