// Stand-ins for ExoPlayer 2's SimpleDecoder and its output buffers (DecoderOutputBuffer with its
// Owner), named as TypedCallback uses them.
package decoder

abstract class DecoderOutput {
    fun interface Owner {
        fun addItem(output: DecoderOutput)
    }

    open fun clear() {
    }
}

abstract class BufferedDecoder(outputCount: Int) {
    @JvmField
    val lock = Any()
    @JvmField
    var availableOutputCount = 0
    @JvmField
    val availableOutputs = arrayOfNulls<DecoderOutput>(outputCount)

    open fun wakeDecoder() {
    }
}
