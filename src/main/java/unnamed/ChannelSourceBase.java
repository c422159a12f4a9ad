package unnamed;

/**
 * Abstract base adding no members to z50.
 */
public abstract class ChannelSourceBase implements z50 {
}
