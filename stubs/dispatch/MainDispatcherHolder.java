// Stands for kotlinx.coroutines.Dispatchers.Main under the decompiled name.
package dispatch;

import async.Dispatcher;
import kotlinx.coroutines.Dispatchers;

public final class MainDispatcherHolder {
    public static final Dispatcher dispatcher = new Dispatcher(Dispatchers.getMain());

    private MainDispatcherHolder() {
    }
}
