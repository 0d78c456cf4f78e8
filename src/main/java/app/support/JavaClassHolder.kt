/*
 * Adds access to the Java class behind a Kotlin declaration container.
 */
package app.support

import kotlin.reflect.KDeclarationContainer

public interface JavaClassHolder : KDeclarationContainer {
    public val javaClass: Class<*>
}
