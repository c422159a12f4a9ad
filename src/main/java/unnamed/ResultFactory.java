/*
 * Builds a LoadResult from a JsonEncoder and Options.
 */
package unnamed;

public interface ResultFactory {
    LoadResult create(JsonEncoder jsonEncoder, Options options);
}
