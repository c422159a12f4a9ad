/*
 * One segment of a semaphore's waiter queue (kotlinx.coroutines.sync.SemaphoreSegment, internal
 * there), and SEGMENT_SIZE, the number of waiter slots in each segment (private in kotlinx's
 * SemaphoreKt).
 */
package unnamed

import java.util.concurrent.atomic.AtomicReferenceArray

class SemaphoreSegment(val id: Long, val prev: SemaphoreSegment?, val pointers: Int) {
    val acquirers = AtomicReferenceArray<Any?>(SemaphoreConstants.SEGMENT_SIZE)
}

object SemaphoreConstants {
    @JvmField
    val SEGMENT_SIZE: Int = 16
}
