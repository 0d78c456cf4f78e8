// Stands for kotlin.collections.CollectionsKt.sortWith under the decompiled name.
package listutil;

import java.util.Comparator;
import java.util.List;

public final class Sorting {
    private Sorting() {
    }

    public static <T> void sortWith(List<T> list, Comparator<? super T> comparator) {
        if (list.size() > 1) {
            list.sort(comparator);
        }
    }
}
