/*
 * Holds one replacement choice: the clicked word, its start offset, and the suggested replacement.
 */
package qnext.external.services.irc.qnext.gui.qnext.components.spell;

public class Suggestion {
    final int start;

    final String original;

    final String replacement;

    public Suggestion(int start, String original, String suggesst) {
        this.start = start;
        this.original = original;
        replacement = suggesst;
    }
}
