/*
 * Holds coroutine stack-trace constants. Class names are resolved by reflection, with literal
 * names used if the lookup throws. A synthetic frame takes its file and line from the current
 * stack frame and sits under a _COROUTINE-prefixed class name.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.BaseContinuationImpl

abstract class CoroutineDebugInfo {
    companion object {
        const val DEBUG_MODE = 0

        private val baseContinuationImplClass: String =
            runCatching { BaseContinuationImpl::class.java.canonicalName }
                .getOrElse { "kotlin.coroutines.jvm.internal.BaseContinuationImpl" }
        /**
         * This resolves to CoroutineDebugInfo's own canonical name; the literal is used only if
         * that lookup throws.
         */
        private val stackTraceRecoveryClass: String =
            runCatching { CoroutineDebugInfo::class.java.canonicalName }
                .getOrElse { "kotlinx.coroutines.internal.StackTraceRecoveryKt" }
        private val artificialFrame =
            Exception().stackTrace[0].let { element ->
                StackTraceElement(
                    "_COROUTINE.ArtificialStackFrames",
                    "_",
                    element.fileName,
                    element.lineNumber
                )
            }
    }
}
