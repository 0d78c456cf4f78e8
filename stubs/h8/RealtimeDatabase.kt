// Obfuscated names under which the decompiled app code (app/daily) calls the Firebase Realtime
// Database. They are only aliases of the one stand-in in com.google.firebase.database:
// a_2 = DataSnapshot (a = child, b() = getValue, b = getRef), b_2 = DatabaseError,
// d_2 = DatabaseReference (e = child, h = runTransaction, l = updateChildren, i = setValue, a = get),
// m_2.a = ServerValue.increment, o_2 = Transaction (b = success, b_2 = Handler, c_2 = Result).
package h8

import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.MutableData
import com.google.firebase.database.ServerValue
import com.google.firebase.database.Transaction

typealias a_2 = DataSnapshot
typealias b_2 = DatabaseError
typealias d_2 = DatabaseReference

fun a_2.a(path: String): a_2 = child(path)
fun a_2.b(): Any? = value
val a_2.b: d_2 get() = ref

fun d_2.e(path: String): d_2 = child(path)
fun d_2.h(handler: Transaction.Handler) = runTransaction(handler)
fun d_2.l(update: Map<String, Any?>, listener: DatabaseReference.CompletionListener?) = updateChildren(update, listener)
fun d_2.i(value: Any?): Task<Void> = setValue(value)
@Suppress("UNCHECKED_CAST")
fun d_2.a(): Task<Any?> = get() as Task<Any?>

/** ServerValue. */
object m_2 {
    fun a(delta: Long): Any = ServerValue.increment(delta)
}

/** Transaction. */
object o_2 {
    /** Transaction.Result. */
    class c_2(val result: Transaction.Result)

    fun b(data: MutableData): c_2 = c_2(Transaction.success(data))

    /** Transaction.Handler: b = doTransaction, a = onComplete. */
    interface b_2 : Transaction.Handler {
        fun b(data: MutableData): c_2

        fun a(problem: DatabaseError?, committed: Boolean, snapshot: DataSnapshot?)

        override fun doTransaction(currentData: MutableData): Transaction.Result = b(currentData).result

        override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) =
            a(error, committed, currentData)
    }
}
