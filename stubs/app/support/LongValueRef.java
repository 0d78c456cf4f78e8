// Stands for kotlin.jvm.internal.Ref.LongRef under the decompiled name (ChallengeTouchListener).
package app.support;

/**
 * Kotlin's Ref.LongRef names this field element and has a no-argument constructor.
 */
public final class LongValueRef {
    public long value;

    public LongValueRef(long value) {
        this.value = value;
    }
}
