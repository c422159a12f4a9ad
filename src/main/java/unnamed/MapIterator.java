/*
 * Walks a HashMapBase by slot index and yields keys, entry views or values, depending on kind. The
 * map supplies the first occupied slot, and nextIndex supplies each following slot. So the
 * iterator keeps only a cursor, which is negative when iteration is done, and the slot it last
 * returned. Both next and remove compare the map's modCount with the count captured here. remove
 * is the one change allowed during iteration: it updates the expected count itself and asks the
 * map to re-aim the cursor.
 */
package unnamed;

import com.google.common.base.Preconditions;
import java.util.Iterator;

public final class MapIterator implements Iterator {

    /** 0 = keys, 1 = entries, other = values. */
    public final int kind;
    public final HashMapBase map;

    /** Same map as {@link #map}; used for modification checks, stepping and removal. */
    public final HashMapBase currentMap;

    /**
     * The modification count observed when this iterator was created (or last
     * removed from). Used to detect concurrent structural changes.
     */
    public int expectedModCount;

    /**
     * Slot to return on the next call. A negative value means iteration is finished, which is all
     * that hasNext tests.
     */
    public int nextIndex;
    /**
     * Slot produced by the latest next. It is -1 after construction or after a remove, so a remove
     * must follow a next.
     */
    public int lastIndex;

    public MapIterator(HashMapBase map, int kind) {
        this.kind = kind;
        this.map = map;
        this.currentMap = map;
        this.expectedModCount = map.modCount;
        this.nextIndex = map.firstIndex();
        this.lastIndex = -1;
    }

    @Override
    public final boolean hasNext() {
        return nextIndex >= 0;
    }

    @Override
    public final Object next() {
        // On a count mismatch the call reports through Logger and returns null instead of an
        // element, and the cursor stays where it was.
        if (currentMap.modCount != expectedModCount) {
            Logger.reportConcurrentModification();
            return null;
        }
        if (!hasNext()) {
            ErrorReporter.throwNoSuchElement();
            return null;
        }
        int idx = nextIndex;
        lastIndex = idx;

        Object result;
        switch (kind) {
            case 0: // keys
                result = map.keyArray()[idx];
                break;
            case 1: // entries
                // Entries are views built over the map and the slot index; nothing is copied out.
                result = new MapEntry(map, idx);
                break;
            default: // values
                result = map.valueArray()[idx];
                break;
        }
        // The cursor advances only after the element is read, so lastIndex still names the slot
        // just returned.
        nextIndex = currentMap.nextIndex(nextIndex);
        return result;
    }

    @Override
    public final void remove() {
        if (currentMap.modCount != expectedModCount) {
            Logger.reportConcurrentModification();
            return;
        }
        Preconditions.checkState(lastIndex >= 0);

        /*
         * Removing the element just produced changes the map's modification
         * count; advance the expected count to match, then recompute the next
         * index for the gap left behind.
         */
        expectedModCount += 32;
        int currentLast = lastIndex;
        Object removedSentinel = HashMapBase.removedSentinel;
        // The key is read from the last slot before removal, and the map removes it by key.
        currentMap.remove(currentMap.keyArray()[currentLast]);
        // The old cursor and the removed slot go to the map so it can recompute where iteration
        // continues.
        nextIndex = currentMap.adjustAfterRemove(nextIndex, lastIndex);
        lastIndex = -1;
    }
}
