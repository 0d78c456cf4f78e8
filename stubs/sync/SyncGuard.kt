// Stand-ins for datatransport's SynchronizationGuard.CriticalSection and SynchronizationException,
// named as the merged callbacks in app/bootstrap use them.
package sync

/**
 * Declares no runCriticalSection, unlike datatransport's SynchronizationGuard, which runs a
 * CriticalSection through it.
 */
interface SyncGuard {
    fun interface Section {
        fun execute(): Any?
    }
}

class SyncException(message: String, cause: Throwable?) : RuntimeException(message, cause)
