// Stands for kotlin.collections.CollectionsKt (listOf, throwIndexOverflow) under the decompiled name.
package listutil;

import java.util.List;
import kotlin.collections.CollectionsKt;

public final class ArrayLists {
    private ArrayLists() {
    }

    public static <T> List<T> listOf(T element) {
        return CollectionsKt.listOf(element);
    }

    public static void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }
}
