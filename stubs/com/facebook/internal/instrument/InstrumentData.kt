// Stand-in for com.facebook.internal.instrument.InstrumentData (Facebook SDK): the crash report
// that app/errorreport/ErrorReporter.kt builds and saves; nothing is stored here.
package com.facebook.internal.instrument

class InstrumentData private constructor(val error: Throwable, val type: Type) {
    enum class Type { CrashShield }

    fun save() {
    }

    object Builder {
        @JvmStatic
        fun build(e: Throwable, type: Type): InstrumentData = InstrumentData(e, type)
    }
}
