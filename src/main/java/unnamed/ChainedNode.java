/*
 * A HashNode that is followed by another entry in its bucket's chain.
 */
package unnamed;

public final class ChainedNode extends HashNode {
    public volatile ChainedEntry next;

    public ChainedNode(int hash, Object key, ChainedEntry next) {
        super(hash, key);
        this.next = next;
    }

    @Override
    public ChainedEntry getNext() {
        return next;
    }
}
