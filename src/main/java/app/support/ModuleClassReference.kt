/*
 * Wraps a Java class as a declaration container whose identity is the class alone; the moduleName
 * argument is accepted but not kept.
 */
package app.support

import kotlin.reflect.KCallable

public class ModuleClassReference(@JvmField public val jClass: Class<*>, moduleName: String) : JavaClassHolder {
    override val javaClass: Class<*>
        get() {
            return jClass
        }

    /** Listing members needs kotlin-reflect, which the app does not ship. */
    override val members: Collection<KCallable<*>>
        get() = throw UnsupportedOperationException("Kotlin reflection is not available")

    /**
     * Only jClass is compared, so two references to one class with different module names are
     * equal and hash alike.
     */
    override fun equals(other: Any?): Boolean =
        other is ModuleClassReference && jClass == other.jClass

    override fun hashCode(): Int =
        jClass.hashCode()

    override fun toString(): String =
        "$jClass (Kotlin reflection is not available)"
}
