// Stand-ins for ExoPlayer's ListenerSet.IterationFinishedEvent, FlagSet and Consumer, named as
// app/bootstrap's merged callbacks use them.
package playerutil

class EventFlags

interface ListenerRegistry {
    fun interface IterationCallback {
        fun onUpdate(listener: Any?, flags: EventFlags?)
    }
}

fun interface ValueConsumer {
    fun accept(obj: Any?)
}
