/*
 * Coroutine builders under the names the app calls them by: launch and v start a coroutine
 * (CoroutineLauncher.launch, with its argument mask), runWithContext and runOn run a block on
 * another context and return its result (kotlinx.coroutines withContext).
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

object CloseUtils {
    @JvmStatic
    fun launch(scope: CoroutineScope, context: CoroutineContext?, block: Function2<*, *, *>, mask: Int): CoroutineTask =
        CoroutineLauncher.launch(scope, context, block, mask)

    /** Same as launch. */
    @JvmStatic
    fun v(scope: CoroutineScope, context: CoroutineContext?, block: Function2<*, *, *>, mask: Int): CoroutineTask =
        CoroutineLauncher.launch(scope, context, block, mask)

    @JvmStatic
    suspend fun <T> runWithContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
        withContext(context, block)

    /** Same as runWithContext. */
    @JvmStatic
    suspend fun <T> runOn(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
        withContext(context, block)

    /** Index of value among the first size sorted keys, or the complement of where it belongs. */
    @JvmStatic
    fun binarySearch(keys: LongArray, size: Int, value: Long): Int = java.util.Arrays.binarySearch(keys, 0, size, value)
}
