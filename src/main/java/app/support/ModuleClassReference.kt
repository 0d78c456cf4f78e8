package app.support

/**
 * Equality and hash use only jClass, so references to the same class are equal whatever moduleName
 * was given.
 */
public class ModuleClassReference(@JvmField public val jClass: Class<*>, moduleName: String) : JavaClassHolder {
    override val javaClass: Class<*>
        get() {
            return jClass
        }

    override fun equals(other: Any?): Boolean =
        other is ModuleClassReference && jClass == other.jClass

    override fun hashCode(): Int =
        jClass.hashCode()

    override fun toString(): String =
        "$jClass (Kotlin reflection is not available)"
}
