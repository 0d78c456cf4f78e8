// Stand-ins for obfuscated Facebook SDK instrument classes used by app/errorreport/ErrorReporter.kt:
// b_2.a = the exception analyzer, c_2 = InstrumentData (type b_2.CrashShield, c = save).
package y2

object b_2 {
    @JvmStatic
    fun a(e: Throwable) {
    }
}

class c_2(val error: Throwable, val type: b_2, val extra: Any?) {
    enum class b_2 { CrashShield }

    fun c() {
    }
}
