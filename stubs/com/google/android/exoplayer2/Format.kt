// Stand-in for ExoPlayer 2's Format (ExoPlayer is not served); only the type app/bootstrap names.
package com.google.android.exoplayer2

class Format
