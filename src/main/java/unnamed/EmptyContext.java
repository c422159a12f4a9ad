/*
 * A singleton coroutine context element that serves as its own key. fold applies the operation
 * once, passing the initial value and this element. get, minusKey and plus hand the work to
 * RequestSigner helpers.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class EmptyContext implements CoroutineContext.Element, CoroutineContext.Key {
    public static final EmptyContext EMPTY = new EmptyContext();

    @Override
    public final Object fold(Object initial, Function2 operation) {
        // Calling getClass on operation throws NullPointerException for a null operation before
        // invoke is reached.
        operation.getClass();
        return operation.invoke(initial, this);
    }

    @Override
    public final CoroutineContext.Element get(CoroutineContext.Key key) {
        return RequestSigner.getElement(this, key);
    }

    @Override
    public final CoroutineContext.Key getKey() {
        return this;
    }

    @Override
    public final CoroutineContext minusKey(CoroutineContext.Key key) {
        return RequestSigner.minusElementKey(this, key);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        return RequestSigner.plusContext(context, this);
    }
}
