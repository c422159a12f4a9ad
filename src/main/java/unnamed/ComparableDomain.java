/*
 * Abstract base for a discrete, ordered domain of Comparable values. Subclasses supply the bounds,
 * the stepping forward and back, and the distance between values. The reversed flag is fixed at
 * construction, and the no-argument constructor sets it to false.
 */
package unnamed;

public abstract class ComparableDomain {
    public final boolean reversed;

    public ComparableDomain(boolean reversed) {
        this.reversed = reversed;
    }

    public abstract long distance(Comparable start, Comparable end);

    public abstract Comparable minimum();

    public abstract Comparable maximum();

    public abstract Comparable next(Comparable value);

    public abstract Comparable advance(Comparable value, long count);

    public abstract Comparable previous(Comparable value);

    public ComparableDomain() {
        this(false);
    }
}
