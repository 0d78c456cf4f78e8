// Stand-in for the Facebook SDK's Utility: only isDataProcessingRestricted, which
// app/anr/AnrReportUploader.kt checks.
package com.facebook.internal

object Utility {
    /**
     * Always false in this stub; the SDK checks the data processing options the app set.
     */
    @JvmStatic
    fun isDataProcessingRestricted(): Boolean = false
}
