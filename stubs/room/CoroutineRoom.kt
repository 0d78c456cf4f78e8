// Stand-in for androidx.room.CoroutinesRoom (room-ktx, not served here), under the name the decompiled
// GameDaoImpl uses: runs a generated DAO's Callable off the caller's thread, on the database's query or
// transaction executor.
package room

import android.os.CancellationSignal
import androidx.room.RoomDatabase
import java.util.concurrent.Callable
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

/** Suspending execution of Room queries for generated DAO code. */
class CoroutineRoom private constructor() {
    companion object {
        @JvmStatic
        suspend fun <R> execute(db: RoomDatabase, inTransaction: Boolean, callable: Callable<R>): R {
            val executor = if (inTransaction) db.transactionExecutor else db.queryExecutor
            return withContext(executor.asCoroutineDispatcher()) { callable.call() }
        }

        /**
         * Ignores cancellationSignal, whereas Room cancels it when the calling coroutine is
         * cancelled.
         */
        @JvmStatic
        suspend fun <R> execute(
            db: RoomDatabase,
            inTransaction: Boolean,
            cancellationSignal: CancellationSignal,
            callable: Callable<R>
        ): R = execute(db, inTransaction, callable)
    }
}
