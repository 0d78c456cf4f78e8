// Stands for kotlinx.coroutines.Dispatchers (Default, IO) under the decompiled names.
package async;

import kotlinx.coroutines.Dispatchers;

public final class DispatcherRegistry {
    public static final Dispatcher defaultDispatcher = new Dispatcher(Dispatchers.getDefault());
    public static final Dispatcher backgroundDispatcher = new Dispatcher(Dispatchers.getIO());

    private DispatcherRegistry() {
    }
}
