// Stands for kotlinx.coroutines.CoroutineDispatcher under the decompiled name (holds the real one).
package async;

import kotlinx.coroutines.CoroutineDispatcher;

public final class Dispatcher {
    public final CoroutineDispatcher dispatcher;

    public Dispatcher(CoroutineDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }
}
