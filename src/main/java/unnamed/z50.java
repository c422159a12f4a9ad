/*
 * A library interface known here only by its minified name; ChannelSourceBase is its base class
 * and neither declares members.
 */
package unnamed;

public interface z50 {
}
