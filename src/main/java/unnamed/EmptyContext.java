/*
 * A singleton coroutine context element that serves as its own key. fold applies the operation
 * once, passing the initial value and this element. get, minusKey and plus hand the work to
 * RequestSigner helpers.
 */
package unnamed;

public final class EmptyContext implements CoroutineElement, CoroutineKey {
    public static final EmptyContext EMPTY = new EmptyContext();

    @Override
    public final Object fold(Object initial, SuspendFunction2 operation) {
        // Calling getClass on operation throws NullPointerException for a null operation before
        // invoke is reached.
        operation.getClass();
        return operation.invoke(initial, this);
    }

    @Override
    public final CoroutineElement get(CoroutineKey key) {
        return RequestSigner.getElement(this, key);
    }

    @Override
    public final CoroutineKey getKey() {
        return this;
    }

    @Override
    public final CoroutineContext minusKey(CoroutineKey key) {
        return RequestSigner.minusElementKey(this, key);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        return RequestSigner.plusContext(context, this);
    }
}
