package ic

/**
 * The app's toast builder as RefillHpCoroutine names it (one object: toast.ToastUtils).
 */
typealias ToastUtils = toast.ToastUtils
