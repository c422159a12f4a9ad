/*
 * Adds no members; it is a ChannelLoadAction under a separate type name.
 */
package unnamed;

public interface Marker extends ChannelLoadAction {
}
