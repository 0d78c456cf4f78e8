// Stand-ins for Firebase components' Deferred (DeferredHandler) and Provider, named as
// TypedCallback uses them.
package deferred

interface DeferredValue {
    fun interface Handler {
        fun onNativeComponentReady(provider: ValueProvider)
    }
}

fun interface ValueProvider {
    fun get(): Any?
}
