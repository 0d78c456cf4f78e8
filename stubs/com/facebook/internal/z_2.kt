// Stand-in for the Facebook SDK's obfuscated Utility (C = isDataProcessingRestricted), named as
// app/anr/AnrReportUploader.kt uses it.
package com.facebook.internal

object z_2 {
    @JvmStatic
    fun C(): Boolean = false
}
