/*
 * Holds the suspended state of helper.login between resumptions: label records the suspension
 * point, the user and account fields keep values across it, and each resumption calls login again
 * with this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.gc

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * 登录 (GcHelper.login) 的续体
 */
@Suppress("EXPOSED_SUPER_CLASS")
class LoginContinuation(
    val helper: GcHelper,
    completion: Continuation<Any?>
) : ContinuationImpl(completion) {

    var firebaseUser: Any? = null
    var serverAccount: Any? = null
    var result: Any? = null
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return helper.login(this)
    }
}
