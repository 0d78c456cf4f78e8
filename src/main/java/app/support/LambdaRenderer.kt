/*
 * Uses the first generic interface of the lambda's class, or the class name when there is none,
 * and strips the kotlin.jvm.functions. prefix.
 */
package app.support

/**
 * Renders a lambda as its function type, e.g. "kotlin.jvm.functions.Function1<...>" becomes
 * "Function1<...>", as Kotlin's Reflection.renderLambdaToString does without kotlin-reflect.
 */
object LambdaRenderer {
    fun render(lambda: Arity<*>): String {
        val type = lambda.javaClass.genericInterfaces.firstOrNull()?.toString() ?: lambda.javaClass.name
        // Any other type comes back unchanged.
        return if (type.startsWith("kotlin.jvm.functions.")) type.substring("kotlin.jvm.functions.".length) else type
    }
}
