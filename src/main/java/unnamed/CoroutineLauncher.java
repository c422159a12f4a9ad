/*
 * Starts a coroutine: kotlinx.coroutines launch with the argument mask of its default-argument
 * form. Bit 1 of mask means "no context given" (EmptyCoroutineContext); the start mode is always
 * the default one. The coroutine's Job comes back as a CoroutineTask.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public class CoroutineLauncher {
    public static CoroutineTask launch(CoroutineScope scope, CoroutineContext context, Function2 block, int mask) {
        CoroutineContext used = (mask & 1) != 0 || context == null ? EmptyCoroutineContext.INSTANCE : context;
        return new LaunchedTask(BuildersKt.launch(scope, used, CoroutineStart.DEFAULT, block));
    }
}
