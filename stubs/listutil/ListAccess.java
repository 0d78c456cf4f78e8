// Stands for kotlin.collections.CollectionsKt.lastOrNull under the decompiled name.
package listutil;

import java.util.List;

public final class ListAccess {
    private ListAccess() {
    }

    public static <T> T lastOrNull(List<T> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }
}
