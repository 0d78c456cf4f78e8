// Stands for kotlinx.coroutines.CompletableDeferred under the obfuscated name MessageDialog uses
// for its result (DismissPositiveClick completes it).
package yc

typealias d_2<T> = kotlinx.coroutines.CompletableDeferred<T>
