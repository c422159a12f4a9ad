/*
 * A two-argument function reference that builds a new SemaphoreSegment from a Long id and the
 * previous segment, always with a count of 0. CREATE_SEGMENT is the one shared instance, described
 * as createSegment with the given JVM signature.
 */
package unnamed

import kotlin.jvm.internal.FunctionReferenceImpl

class CreateSegmentReference(
    arity: Int,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, owner, name, signature, flags), Function2<Any?, Any?, Any?> {
    /**
     * first must be a Number, which is converted to Long, and second a SemaphoreSegment or null;
     * anything else throws ClassCastException.
     */
    override fun invoke(first: Any?, second: Any?): Any? {
        val id = (first as Number).toLong()
        val previous = second as SemaphoreSegment?
        return SemaphoreSegment(id, previous, 0)
    }

    companion object {
        /**
         * Arity 2 matches the two arguments invoke takes.
         */
        @JvmField
        val CREATE_SEGMENT: CreateSegmentReference = CreateSegmentReference(
            2,
            SemaphoreConstants::class.java,
            "createSegment",
            "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;",
            1
        )
    }
}
