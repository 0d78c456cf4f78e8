// Stand-in for datatransport's WorkInitializer (its event store and work scheduler), named as
// TypedCallback uses it.
package scheduling

import contexts.DeliveryContext

class WorkStarter(@JvmField val store: Store, @JvmField val scheduler: Scheduler) {
    fun interface Store {
        fun loadActiveContexts(): Iterable<DeliveryContext>
    }

    fun interface Scheduler {
        fun schedule(context: DeliveryContext, attemptNumber: Int)
    }
}
