/*
 * Holds the suspended state of helper.tryGetChallengeStatus between resumptions: label records the
 * suspension point, statusResult keeps an intermediate value, and each resumption calls
 * tryGetChallengeStatus with this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.gc

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * 尝试获取挑战状态 (GcHelper.tryGetChallengeStatus) 的续体
 */
@Suppress("EXPOSED_SUPER_CLASS")
class TryGetChallengeStatusContinuation(
    val helper: GcHelper,
    completion: Continuation<Any?>
) : ContinuationImpl(completion) {

    var statusResult: Any? = null
    var result: Any? = null
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return helper.tryGetChallengeStatus(this)
    }
}
