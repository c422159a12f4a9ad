package unnamed;

/**
 * Holds a key, a lock object and a volatile cachedValue slot. Only the key is set by the
 * constructor.
 */
public final class LazyValueHolder {
    public final String key;
    public final Object lock = new Object();
    public volatile CachedValue cachedValue;

    public LazyValueHolder(String key, CachedValue initialValue, ua0 producer, kp scope) {
        this.key = key;
    }
}
