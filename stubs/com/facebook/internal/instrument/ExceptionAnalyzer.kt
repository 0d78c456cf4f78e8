// Stand-in for com.facebook.internal.instrument.ExceptionAnalyzer (Facebook SDK): the analysis of
// a reported throwable that app/errorreport/ErrorReporter.kt hands on; nothing is analysed here.
package com.facebook.internal.instrument

object ExceptionAnalyzer {
    @JvmStatic
    fun execute(e: Throwable) {
    }
}
