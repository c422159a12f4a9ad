/*
 * One segment of a semaphore's waiter queue (kotlinx.coroutines.sync.SemaphoreSegment, internal
 * there), and the semaphore's shared settings under their minified holder name: a is the number
 * of waiter slots in each segment.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReferenceArray

class SemaphoreSegment(val id: Long, val prev: SemaphoreSegment?, val pointers: Int) {
    val acquirers = AtomicReferenceArray<Any?>(yg1.a)
}

object yg1 {
    @JvmField
    val a: Int = 16
}
