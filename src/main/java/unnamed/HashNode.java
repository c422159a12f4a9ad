/*
 * A chain entry with a fixed key and a precomputed hash, whose volatile value starts as null and
 * whose writes are visible across threads. getNext always returns null, so a HashNode always ends
 * its chain.
 */
package unnamed;

public class HashNode implements ChainedEntry {
    public final Object key;
    public final int hash;
    public volatile Object value;

    public HashNode(int spread, Object key) {
        this.key = key;
        this.hash = spread;
        this.value = null;
    }

    @Override
    public final int getHash() {
        return hash;
    }

    @Override
    public final Object getKey() {
        return key;
    }

    @Override
    public final Object getValue() {
        return value;
    }

    @Override
    public ChainedEntry getNext() {
        return null;
    }
}
