// Stands for kotlin.jvm.internal.Ref.BooleanRef under the decompiled name (ChallengeTouchListener).
package app.support;

/**
 * Kotlin's Ref.BooleanRef names this field element and has a no-argument constructor.
 */
public final class FlagRef {
    public boolean value;

    public FlagRef(boolean value) {
        this.value = value;
    }
}
