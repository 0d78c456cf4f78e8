// Stands for kotlin.collections.CollectionsKt.collectionSizeOrDefault under the decompiled name.
package listutil;

import java.util.Collection;

public final class Iterables {
    private Iterables() {
    }

    public static int collectionSizeOrDefault(Iterable<?> iterable, int defaultSize) {
        return iterable instanceof Collection ? ((Collection<?>) iterable).size() : defaultSize;
    }
}
