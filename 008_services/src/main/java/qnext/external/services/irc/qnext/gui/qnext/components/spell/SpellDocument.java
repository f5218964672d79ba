/*
 * Holds a chat input's text as a styled document and colors misspelled words with a darker red
 * error style. Each insertion is forced into the normal style, and each insert, removal or
 * attribute change ends in spellCheck. When checking is enabled, a single inserted space checks
 * the whole text at once. Other inserts and removals schedule a delayed whole-text check on a
 * SpellCheckThread, whose task later calls spellCheck with spacePressed set. No marking happens
 * until setSpellChecker and startChecker have run and setEnabled(true) is set.
 */
package qnext.external.services.irc.qnext.gui.qnext.components.spell;

import com.qnext.skin.InstanceTextPane;
import com.qnext.spellchecker.SpellChecker;
import com.qnext.utility.LockObject;

import java.awt.Color;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.undo.CompoundEdit;

public class SpellDocument extends DefaultStyledDocument {
    static final String NORMAL_STYLE = "normal";

    static final String ERROR_STYLE = "error";

    private LockObject lock;

    private boolean enabled = false;

    private SpellCheckThread checker;

    private SpellChecker spellChecker;

    private final InstanceTextPane textPane;

    /**
     * Second result of findNextWord: the word at the offset it returns, read by the marking loop
     * right after each call.
     */
    private String currentWord = null;

    public SpellDocument(InstanceTextPane textPane) {
        super();

        this.textPane = textPane;

        lock = new LockObject();

        initStyles();
    }

    /**
     * The error style is a child of the normal style, so it keeps the pane's font family and size
     * and replaces only the foreground.
     */
    private void initStyles() {
        final Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);

        Style style = addStyle(NORMAL_STYLE, def);
        StyleConstants.setFontFamily(style, textPane.getFont().getFamily());
        StyleConstants.setFontSize(style, textPane.getFont().getSize());
        StyleConstants.setForeground(style, textPane.getForeground());

        style = addStyle(ERROR_STYLE, style);
        StyleConstants.setForeground(style, Color.RED.darker());
    }

    public void setSpellChecker(SpellChecker checker) {
        spellChecker = checker;
    }

    public void startChecker() {
        if (checker == null) {
            checker = new SpellCheckThread(this);
            checker.start();
        }
    }

    public void stopChecker() {
        if (checker != null) {
            checker.requestStop();
            checker = null;
        }
    }

    public void setEnabled(boolean newEnabled) {
        enabled = newEnabled;
    }

    /**
     * Attribute changes run spellCheck with neither flag set, which marks nothing, schedules
     * nothing and drops any pending delayed check.
     */
    public synchronized void setCharacterAttributes(int offset, int length, AttributeSet s, boolean replace) {
        super.setCharacterAttributes(offset, length, s, replace);
        if (spellChecker != null) {
            spellCheck(false, false, offset, offset + length);
        }
    }

    public synchronized void remove(int offset, int length) throws BadLocationException {
        super.remove(offset, length);
        if (spellChecker != null) {
            spellCheck(false, true, offset, offset);
        }
    }

    public synchronized void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
        // The caller's attributes are replaced by the normal style, so new text starts uncolored.
        super.insertString(offset, str, getStyle(NORMAL_STYLE));
        if (spellChecker != null) {
            final boolean spacePressed = " ".equals(str);

            // Scheduling sets the thread's pending flag, which the spellCheck call below needs to
            // mark words right away. That call clears the flag again, so no delayed check follows.
            if (spacePressed && (checker != null)) {
                checker.schedule(offset, offset + 1);
            }

            spellCheck(spacePressed, true, offset, offset + str.length());
        }
    }

    /**
     * 检查时标记整段文字中拼写错误的单词；文档改变时安排一次延时检查.
     */
    public synchronized void spellCheck(boolean spacePressed, boolean documentChanged, int startPos, int endPos) {
        if (checker == null) {
            return;
        }

        lock.waitForLock();

        final int length = getLength();

        // Adds a placeholder edit to the pane's undo listener whose undo and redo only toggle its
        // active flag and change no text. The listener's ignore setting then stays on for the
        // restyling below.
        textPane.getUndoListener().add(new CompoundEdit() {
            private boolean active = true;

            public boolean canRedo() {
                return !active;
            }

            public boolean canUndo() {
                return active;
            }

            public void undo() {
                active = false;
            }

            public void redo() {
                active = true;
            }
        });
        textPane.getUndoListener().setIgnore(true);

        // 重置原来的所有文字颜色
        restoreNormalStyle(spacePressed, 0, length);

        String text;
        try {
            text = getText(0, length - 0);
        } catch (final BadLocationException e) {
            text = "";
        }

        // Marking needs all three: checking enabled, a space-driven call, and a request still
        // pending from schedule.
        if (enabled && spacePressed && checker.isPending()) {
            int startOfWord = findNextWord(text, 0);

            if (startOfWord >= 0) {
                final Style errorStyle = textPane.getStyle(ERROR_STYLE);
                // Each pass colors the current word unless isIgnorable accepts it, then searches
                // on from its end; in "helo wrld" the words start at 0 and 5.
                do {
                    if (!isIgnorable(currentWord)) {
                        // The superclass method is called so the override above does not start
                        // another spellCheck.
                        super.setCharacterAttributes(startOfWord + 0, currentWord.length(), errorStyle, false);
                    }

                    startOfWord = findNextWord(text, startOfWord + currentWord.length());
                } while (startOfWord >= 0);
            }
        }

        checker.clearPending();

        // Plain edits restart the delay with the whole text as the range. Because clearPending
        // just ran, this range is not merged with an older one.
        if (enabled && !spacePressed && documentChanged) {
            checker.schedule(0, length);
        }

        textPane.getUndoListener().setIgnore(false);

        lock.releaseLock();
    }

    /**
     * Acts only for space-driven checks. It walks each offset up to and including endPos and
     * resets characters whose foreground equals the error color, leaving other colors as they are.
     */
    private void restoreNormalStyle(final boolean spacePressed, int startPos, int endPos) {
        if (spacePressed) {
            final Color errorColor = StyleConstants.getForeground(getStyle(ERROR_STYLE));
            final Style normalStyle = getStyle(NORMAL_STYLE);

            for (int c = startPos; c <= endPos; c++) {
                final Element charElem = getCharacterElement(c);
                AttributeSet attrs = charElem.getAttributes();
                if (StyleConstants.getForeground(attrs).equals(errorColor)) {
                    super.setCharacterAttributes(c, 1, normalStyle, false);
                }
            }
        }
    }

    private boolean isIgnorable(String word) {
        if (word.length() == 0) {
            return true;
        }
        if (!Character.isLetter(word.charAt(0)) && !(word.charAt(0) == '\'')) {
            return true;
        }
        // A word ending in an apostrophe loses it, and its first character too when that is an
        // apostrophe, so 'tis' becomes tis and dogs' becomes dogs.
        if (word.charAt(word.length() - 1) == '\'') {
            if (word.length() > 1) {
                word = word.substring(word.charAt(0) == '\'' ? 1 : 0, word.length() - 1);
            }
        }
        // Trailing characters that are neither letters nor apostrophes are dropped next, so
        // "abc12" is looked up as "abc".
        while ((word.length() > 0) && !Character.isLetter(word.charAt(word.length() - 1))
                && !(word.charAt(word.length() - 1) == '\'')) {
            word = word.substring(0, word.length() - 1);
        }
        if (word.length() == 0) {
            return true;
        }
        // A non-empty result from the dictionary lookup means the word is known; otherwise the
        // shared ignored list decides.
        if (spellChecker.getDictionary().contains(word, false, false, false, true, false, true).length() > 0) {
            return true;
        }

        return IgnoredWords.isIgnored(word);
    }

    /**
     * Returns the first letter's offset at or after searchfrom, or -1 with currentWord left
     * unchanged when none remains.
     */
    private int findNextWord(String text, int searchfrom) {
        int startOfWord = -1;
        for (int i = searchfrom, length = text.length(); i < length; ++i) {
            if (Character.isLetter(text.charAt(i))) {
                startOfWord = i;
                break;
            }
        }

        if (startOfWord != -1) {
            int endOfWord = wordEnd(text, startOfWord);
            if (endOfWord < 0) {
                currentWord = text.substring(startOfWord);
            } else {
                currentWord = text.substring(startOfWord, endOfWord);
            }
        }
        return startOfWord;
    }

    /** 找到一定格式的单词，以空格为界 */
    private static int wordEnd(String text, int begin) {
        // A word runs through letters, digits and apostrophes and stops at whitespace or any other
        // character, so in "don't, ok" it ends at the comma, offset 5.
        int pos = begin + 1;
        for (int length = text.length(); pos < length; ++pos) {
            final char c = text.charAt(pos);
            if (Character.isWhitespace(c)) {
                break;
            }
            if (Character.isLetterOrDigit(c)) {
                continue;
            }
            if ((c == '\'')) {
                continue;
            }

            break;
        }

        return pos;
    }
}
