/*
 * Holds int keys and object values in parallel arrays, with the first size slots of each in use.
 * It can clone itself with its own arrays and prints in map style.
 */
package unnamed;

public final class SparseIntMap implements Cloneable {
	public int[] keys;
	public Object[] values;
	public int size;

	public SparseIntMap() {
		// The loop takes the first value of 2^i - 12, starting at i = 4, that reaches 40. The
		// values run 4, 20, then 52, so each array gets 52 / 4 = 13 slots.
		int initialCapacity = 40;
		for (int i = 4; i < 32; i++) {
			initialCapacity = (1 << i) - 12;
			if (40 <= initialCapacity) {
				break;
			}
		}
		this.keys = new int[initialCapacity / 4];
		this.values = new Object[initialCapacity / 4];
	}

	public final Object clone() throws CloneNotSupportedException {
		SparseIntMap clone = (SparseIntMap)super.clone();
		// Both arrays are cloned so the copy and the original never share storage. The value
		// objects themselves are shared.
		clone.keys = (int[])this.keys.clone();
		clone.values = (Object[])this.values.clone();
		return clone;
	}

	public final String toString() {
		if (this.size <= 0) {
			return "{}";
		}
		StringBuilder buffer = new StringBuilder(this.size * 28);
		buffer.append('{');
		for (int i = 0; i < this.size; i++) {
			if (i > 0) {
				buffer.append(", ");
			}
			buffer.append(this.keys[i]);
			buffer.append('=');
			Object value = this.values[i];
			// A value that is this map itself prints as "(this Map)" instead of recursing.
			if (value != this) {
				buffer.append(value);
			} else {
				buffer.append("(this Map)");
			}
		}
		buffer.append('}');
		return buffer.toString();
	}
}
