/*
 * Holds the suspended state of helper.consumeChance between resumptions: label records where it
 * stopped, the other fields keep its intermediate values, and each resumption re-enters
 * consumeChance with this same object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.gc

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * GcHelper.consumeChance 的续体
 */
@Suppress("EXPOSED_SUPER_CLASS")
class ConsumeChanceContinuation(
    val helper: GcHelper,
    completion: Continuation<Any?>
) : ContinuationImpl(completion) {

    var chanceResult: Any? = null
    var chanceCount: Int = 0
    var consumed: Boolean = false
    var result: Any? = null
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return helper.consumeChance(0, false, this)
    }
}
