package qnext.external.services.irc.qnext.text.search;

/**
 * A text search that can be repeated: position is where the next search resumes (-1 before the
 * first), direction 0 searches forward and any other value backward.
 */
public abstract class AbstractTextSearch {

    protected int position = -1;

    protected int direction = 0;

    protected String searchText = "";

    public void setSearchText(String searchText) {
        // A changed text restarts the search from -1. Setting the same text again keeps the
        // position, so a repeated search moves on. searchText must not be null.
        if (false == searchText.equals(this.searchText)) position = -1;
        this.searchText = searchText;
    }

    /**
     * Changing direction keeps the current position.
     */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    /** Selects the last match found. */
    public abstract void selectMatch();

    /** Moves the caret to the last match found. */
    public abstract void moveCaretToMatch();

    /** Finds the next plain-text match; false when there is none. */
    public abstract boolean find(boolean matchCase, boolean wholeWord);

    /** Finds the next match of the search text as a regular expression. */
    public abstract boolean findRegex(boolean matchCase);
}
