// Stand-in for app.bootstrap.y_2, the obfuscated androidx.room.RoomDatabase (Room 2.3.0 keeps
// backingFieldMap package-private). Only the members support/util/Utils.kt reads:
// l_4 = backingFieldMap, b = queryExecutor, c = transactionExecutor.
package app.bootstrap

import java.util.concurrent.Executor

abstract class y_2 {
    @JvmField val l_4: MutableMap<String, Any> = HashMap()
    lateinit var b: Executor
    lateinit var c: Executor
}
