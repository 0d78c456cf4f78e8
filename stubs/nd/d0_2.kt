// Stands for kotlinx.coroutines.CoroutineScope under the obfuscated name the decompiled code uses.
package nd

typealias d0_2 = kotlinx.coroutines.CoroutineScope
