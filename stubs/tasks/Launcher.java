// Stands for kotlinx.coroutines.BuildersKt.launch$default (CoroutineScope.launch(context, block))
// under the decompiled name; the start and mask arguments of the decompiled call are not used.
package tasks;

import async.Dispatcher;
import async.Scope;
import async.Task;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class Launcher {
    private Launcher() {
    }

    public static Task launch(Scope scope, Dispatcher dispatcher, int start,
            Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ?> block, int mask, Object unused) {
        return launch(scope.scope, dispatcher, start, block, mask, unused);
    }

    public static Task launch(CoroutineScope scope, Dispatcher dispatcher, int start,
            Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ?> block, int mask, Object unused) {
        return new Task(BuildersKt.launch(scope, dispatcher.dispatcher, CoroutineStart.DEFAULT, block));
    }
}
