// Stands for kotlinx.coroutines.CoroutineScope under the decompiled name (holds the real scope).
package async;

import kotlinx.coroutines.CoroutineScope;

public final class Scope {
    public final CoroutineScope scope;

    public Scope(CoroutineScope scope) {
        this.scope = scope;
    }
}
