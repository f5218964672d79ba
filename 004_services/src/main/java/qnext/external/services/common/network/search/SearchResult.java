/*
 * A search response that holds the matches map on success. The error constructor leaves the map
 * null, and toString then reports zero found.
 */
package qnext.external.services.common.network.search;

import java.util.Map;

public class SearchResult extends Result {

    private final Map matches;

    SearchResult(final long responseId, final Map matches) {
        super(responseId);
        this.matches = matches;
    }

    SearchResult(long responseId, int error) {
        super(responseId, error);
        this.matches = null;
    }

    /**
     * @return the matches
     */
    public Map getMatches() {
        return matches;
    }

    @Override
    public String toString() {
        return super.toString() + " Found=" + (null == matches ? 0 : matches.size());
    }
}
