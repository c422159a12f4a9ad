package unnamed;

/**
 * An abstract base with no members.
 */
public abstract class ChannelSourceBase {
}
