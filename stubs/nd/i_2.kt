// Stands for kotlinx.coroutines.CancellableContinuation under the obfuscated name the decompiled
// app/daily listeners use; h = resume.
package nd

import kotlin.coroutines.resume

typealias i_2<T> = kotlinx.coroutines.CancellableContinuation<T>

fun <T> i_2<T>.h(value: T) = resume(value)
