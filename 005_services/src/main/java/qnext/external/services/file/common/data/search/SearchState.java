package qnext.external.services.file.common.data.search;

import qnext.external.services.file.common.data.path.VirtualPath;

/**
 * The remote search of an explorer: its text, the folder it searches and the id of its request.
 * A search is set while it has a text.
 */
public class SearchState {

    private String text;
    private VirtualPath searchPath;
    private boolean browse;
    private Long requestId;

    /**
     * All four fields change under one lock, so a reader never sees one search's text with
     * another's id.
     */
    public synchronized void update(String text, VirtualPath searchPath, boolean browse, Long requestId) {
        this.text = text;
        this.searchPath = searchPath;
        this.browse = browse;
        this.requestId = requestId;
    }

    public synchronized String getText() {
        return text;
    }

    public synchronized VirtualPath getSearchPath() {
        return searchPath;
    }

    public synchronized Long getRequestId() {
        return requestId;
    }

    public synchronized boolean isSearching() {
        // Only a null text ends the search; an empty text still counts as searching.
        return null != text;
    }

    @Override
    public synchronized String toString() {
        return "search '" + text + "' in " + searchPath + (browse ? " (browse)" : "") + " #" + requestId;
    }
}
