package util;

import kotlin.jvm.internal.Intrinsics;

/**
 * The Kotlin null and lateinit checks (kotlin.jvm.internal.Intrinsics) under the name the
 * decompiled Java callbacks in app/challenge use.
 */
public final class Checks {
    private Checks() {
    }

    public static void checkNotNull(Object object) {
        Intrinsics.checkNotNull(object);
    }

    public static void checkNotNullParameter(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void throwUninitializedPropertyAccessException(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
