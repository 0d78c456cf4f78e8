// Stands for kotlin.jvm.internal.Ref.ObjectRef (a mutable object captured by a lambda) under the
// decompiled name; ChallengeTouchListener keeps its touch state in it.
package app.support;

/**
 * Kotlin's Ref.ObjectRef is generic, names its field element and has a no-argument constructor.
 */
public final class ToastRef {
    public Object value;

    public ToastRef(Object value) {
        this.value = value;
    }
}
