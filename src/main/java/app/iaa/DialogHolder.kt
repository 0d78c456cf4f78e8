/*
 * Holds at most one dialog in a process-wide static field that Java code can also read.
 */
package app.iaa

object DialogHolder {
    @JvmField
    var instance: IaaDialogBase? = null
}
