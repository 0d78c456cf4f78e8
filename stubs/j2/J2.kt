// Stand-ins for obfuscated Facebook SDK classes read by app/errorreport/ErrorReporter.kt:
// i_2 (the SDK class whose field read loads it) and u_2 (c = the crash-shield setting check).
package j2

object i_2 {
    @JvmField
    val a = Any()
}

object u_2 {
    @JvmStatic
    fun c(): Boolean = false
}
