/*
 * Iterates the live entries of a SegmentedMap, from the last segment to the first, through each
 * table from its highest bucket down, and along each bucket's chain. advance always prefetches the
 * next acceptable entry into nextNode as a KeyValueEntry, so hasNext is a null check. kind chooses
 * whether next yields keys (1), values (2) or whole entries. Entries whose key or value is null
 * are skipped, and remove deletes through the map by key.
 */
package unnamed;

import com.google.common.base.Preconditions;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class MapEntryIterator implements Iterator {
	public MapSegment segment;
	public AtomicReferenceArray currentTable;
	public ChainedEntry nextEntry;
	public KeyValueEntry nextNode;
	public KeyValueEntry lastReturned;
	public final int kind;
	public final SegmentedMap map;
	public int segmentIndex;
	public int entryIndex;

	public MapEntryIterator(SegmentedMap map, int kind) {
		this.kind = kind;
		this.map = map;
		// entryIndex of -1 and a null nextEntry make the first advance skip straight to the
		// segment loop, which then loads the last segment.
		this.segmentIndex = map.segments.length - 1;
		this.entryIndex = -1;
		this.advance();
	}

	public final void advance() {
		this.nextNode = null;
		// Search order: the rest of the current chain, then the lower buckets of the current
		// table, then earlier segments; segments with count 0 are skipped without scanning.
		if (!this.advanceInSegment() && !this.advanceInTable()) {
			while (this.segmentIndex >= 0) {
				MapSegment[] segments = this.map.segments;
				int nextSegmentIndex = this.segmentIndex;
				this.segmentIndex = nextSegmentIndex - 1;
				this.segment = segments[nextSegmentIndex];
				if (this.segment.count != 0) {
					this.currentTable = this.segment.table;
					this.entryIndex = this.currentTable.length() - 1;
					if (this.advanceInTable()) {
						break;
					}
				}
			}

		}
	}

	/**
	 * Succeeds only when both key and value are non-null (a null key leaves value null). Segment
	 * cleanup runs on every path through the finally, including skips and a throwing getValue.
	 */
	public final boolean tryStoreEntry(ChainedEntry entry) {
		SegmentedMap map = this.map;
		try {
			Object entryKey = entry.getKey();
			Object value = null;
			if (entry.getKey() != null) {
				value = entry.getValue();
			}
			
			if (value == null) {
				return false;
			}

			this.nextNode = new KeyValueEntry(map, entryKey, value);
		} finally {
			this.segment.cleanup();
		}

		return true;
	}

	public final Object nextAsObject() {
		return this.nextNode();
	}

	public final KeyValueEntry nextNode() {
		KeyValueEntry node = this.nextNode;
		if (node != null) {
			this.lastReturned = node;
			this.advance();
			return this.lastReturned;
		}

		ErrorReporter.throwNoSuchElement();
		return null;
	}

	public final boolean advanceInSegment() {
		if (this.nextEntry != null) {
			while (true) {
				this.nextEntry = this.nextEntry.getNext();
				if (nextEntry == null) {
					return false;
				}

				if (this.tryStoreEntry(nextEntry)) {
					return true;
				}
			}
		} else {
			return false;
		}
	}

	public final boolean advanceInTable() {
		while (true) {
			if (this.entryIndex >= 0) {
				final AtomicReferenceArray entryArray = this.currentTable;
				final int currentIndex = this.entryIndex;
				this.entryIndex = currentIndex - 1;
				this.nextEntry = (ChainedEntry) entryArray.get(currentIndex);
				// A null bucket, or one where neither the head nor any later chain entry is
				// accepted, moves on to the next lower index.
				if (this.nextEntry == null || !this.tryStoreEntry(this.nextEntry) && !this.advanceInSegment()) {
					continue;
				}

				return true;
			}

			return false;
		}
	}

	@Override
	public final boolean hasNext() {
		return this.nextNode != null;
	}

	@Override
	public Object next() {
		switch (this.kind) {
			case 1:
				return this.nextNode().key;
			case 2:
				return this.nextNode().value;
			default:
				return this.nextAsObject();
		}
	}

	@Override
	public final void remove() {
		// Only one remove is allowed per next: lastReturned is cleared, so a second call fails
		// checkState.
		Preconditions.checkState(this.lastReturned != null);
		Object key = this.lastReturned.key;
		map.remove(key);
		this.lastReturned = null;
	}
}
