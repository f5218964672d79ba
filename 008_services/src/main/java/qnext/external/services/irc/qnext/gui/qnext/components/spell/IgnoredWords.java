/*
 * Keeps a shared static list of words the spell checker should not flag, filled once from
 * DefaultWordSource's defaults when the class loads. SpellDocument and SpellPopupListener query it
 * through isIgnored. add appends entries without checking for duplicates.
 */
package qnext.external.services.irc.qnext.gui.qnext.components.spell;

import java.util.Collection;
import java.util.LinkedList;

import qnext.external.services.irc.qnext.words.DefaultWordSource;

public final class IgnoredWords {
    private static final Collection WORDS = new LinkedList();

    static {
        final String[] words = DefaultWordSource.getDefaultWords();
        for (int i = 0, length = words.length; i < length; ++i) {
            WORDS.add(new IgnoredWord(words[i]));
        }
    }

    static Collection getWords() {
        return WORDS;
    }

    static boolean isIgnored(String word) {
        // LinkedList.contains walks the list calling IgnoredWord.equals, so matching ignores case:
        // "The" matches a stored "the".
        return WORDS.contains(new IgnoredWord(word));
    }

    static void add(String word) {
        WORDS.add(new IgnoredWord(word));
    }

    private static class IgnoredWord {
        private final String text;

        public IgnoredWord(String text) {
            this.text = text;
        }

        /**
         * Two entries are equal when both texts are null or their texts match ignoring case.
         */
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if ((o == null) || (getClass() != o.getClass())) {
                return false;
            }

            final IgnoredWord that = (IgnoredWord) o;

            //noinspection RedundantIfStatement
            if ((text != null) ? !text.equalsIgnoreCase(that.text) : (that.text != null)) {
                return false;
            }

            return true;
        }

        public int hashCode() {
            return (text != null) ? text.hashCode() : 0;
        }
    }
}
