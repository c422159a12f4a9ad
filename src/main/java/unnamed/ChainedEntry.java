/*
 * An entry in one hash bucket's chain (Guava's MapMakerInternalMap.InternalEntry,
 * package-private there): its hash, key and value, and the next entry of the chain or null.
 */
package unnamed;

public interface ChainedEntry {
    int getHash();

    Object getKey();

    Object getValue();

    ChainedEntry getNext();
}
