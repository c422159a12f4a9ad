/*
 * Adapts a bound function reference to a Throwable callback: invoking it casts the bound receiver
 * to ErrorHandler and passes the throwable to handle.
 */
package unnamed

import kotlin.jvm.internal.FunctionReferenceImpl

class ThrowableHandlerReference(
    arity: Int, receiver: Any?, owner: Class<*>, name: String, descriptor: String, flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, descriptor, flags),
    Function1<Throwable, Any?> {
    override fun invoke(throwable: Throwable) {
        val errorHandler = receiver as ErrorHandler
        errorHandler.handle(throwable)
    }
}
