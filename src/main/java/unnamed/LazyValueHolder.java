package unnamed;

import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineScope;

/**
 * Holds a key, a lock object and a volatile cachedValue slot. Only the key is set by the
 * constructor.
 */
public final class LazyValueHolder {
    public final String key;
    public final Object lock = new Object();
    public volatile Object cachedValue;

    public LazyValueHolder(String key, Object initialValue, Function1 producer, CoroutineScope scope) {
        this.key = key;
    }
}
