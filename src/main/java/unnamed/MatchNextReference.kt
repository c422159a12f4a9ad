/*
 * Holds MatchResult::next as a function value for stepping through regex matches.
 */
package unnamed

internal val nextMatch: (MatchResult) -> MatchResult? = MatchResult::next
