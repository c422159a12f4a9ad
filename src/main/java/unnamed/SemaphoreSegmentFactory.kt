/*
 * Builds each new SemaphoreSegment from its id and the previous segment, passing 0 as the third
 * argument.
 */
package unnamed

object SemaphoreSegmentFactory : Function2<Long, SemaphoreSegment?, SemaphoreSegment> {
    override fun invoke(id: Long, prev: SemaphoreSegment?): SemaphoreSegment {
        return SemaphoreSegment(id, prev, 0)
    }
}
