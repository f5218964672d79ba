/*
 * Decides, on each popup-trigger mouse event in the chat input, whether to show the chat's own
 * menu or a spelling menu for the clicked word. The chat menu is used when there is no spell
 * checker, no text, a click past the text's end, a blank or ignored word, or a lone suggestion
 * equal to the word. The spelling menu lists up to ten suggestions. Each carries a Suggestion that
 * actionPerformed uses to replace the word in place.
 */
package qnext.external.services.irc.qnext.gui.qnext.components.spell;

import com.qnext.skin.InstanceMenuItem;
import com.qnext.skin.Skin;
import com.qnext.skin.SkinPopupMenu;
import com.qnext.spellchecker.SpellChecker;
import com.qnext.spellchecker.WordMatchData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.SortedSet;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

import qnext.external.services.common.gui.skin.SkinUtil;
import qnext.external.services.irc.qnext.gui.qnext.components.ChatComponent;
import qnext.external.services.lib.external.util.text.Replacer;

/**
 * Mouse listener that shows spelling suggestions in a popup menu.
 */
public class SpellPopupListener extends MouseAdapter implements ActionListener {
    private final ChatComponent chat;

    private final Skin skin;

    private SpellChecker spellChecker;

    private SkinPopupMenu popupMenu;

    /** 这个是界面弹出的最大建议个数. */
    private static final int MAX_SUGGESTIONS = 10;

    private static final String WORD_MENU_KEY = "Menu.IM.Spell.Word";

    private static final String ADD_MENU_KEY = "Menu.IM.Spell.Add";

    private static final String SUGGEST_MENU_KEY = "Menu.IM.Spell.Word.Suggest";

    private static final boolean FLAG = false;

    public SpellPopupListener(ChatComponent chat, Skin skin) {
        this.chat = chat;
        this.skin = skin;
    }

    public void setSpellChecker(SpellChecker spellChecker) {
        this.spellChecker = spellChecker;
    }

    /**
     * The trigger is tested on both press and release because platforms report it on different
     * ones.
     */
    public void mousePressed(MouseEvent event) {
        if (event.isPopupTrigger()) {
            handlePopup(event);
        }
    }

    public void mouseReleased(MouseEvent event) {
        if (event.isPopupTrigger()) {
            handlePopup(event);
        }
    }

    private void handlePopup(MouseEvent event) {
        if (spellChecker == null) {
            showChatMenu(event);
            return;
        }
        // A BadLocationException from the word lookups below ends handling with no menu shown.
        try {
            final String text = getTextComponent().getText();
            if (text.length() == 0) {
                showChatMenu(event);
                return;
            }
            // Clicks to the right of the x that SkinUtil.getTextEndX reports for the text fall
            // back to the chat menu.
            if (SkinUtil.getTextEndX(getTextComponent(), text) < event.getX()) {
                showChatMenu(event);
                return;
            }

            // The click point becomes a document offset, and the word bounds around it later
            // become the replaced range.
            final int clickedPosition = getTextComponent().viewToModel(event.getPoint());
            final int wordStart = Utilities.getWordStart(getTextComponent(), clickedPosition);
            final int wordEnd = Utilities.getWordEnd(getTextComponent(), clickedPosition);

            final String word = getTextComponent().getDocument().getText(wordStart, wordEnd - wordStart);
            // A click on whitespace gives a blank or empty word, which shows the chat menu.
            if (word.matches("\\s*")) {
                showChatMenu(event);
                return;
            }

            if (IgnoredWords.isIgnored(word)) {
                showChatMenu(event);
                return;
            }

            final SortedSet suggestions = spellChecker.getSpellingSuggestions(word);

            // A single suggestion equal to the word ignoring case, such as "Hello" for "hello",
            // counts as correct spelling.
            if ((suggestions.size() == 1) && word.equalsIgnoreCase(((WordMatchData) suggestions.first()).word)) {
                showChatMenu(event);
                return;
            }

            showSpellMenu(word, wordStart, suggestions, event);
        } catch (final BadLocationException e) {
        }
    }

    private void showChatMenu(MouseEvent event) {
        chat.showPopupMenu(event);
    }

    private void showSpellMenu(String word, int wordStart, SortedSet suggestions, MouseEvent event) {
        final boolean hasSuggestions = (suggestions.size() > 0) ? true : false;

        String label;
        WordMatchData[] suggestedWords;
        // With no suggestions the label uses the no-suggestion entry and the list stays empty.
        // Otherwise "%1" in the replace entry becomes the clicked word.
        if (FLAG || (false == hasSuggestions)) {
            label = skin.findStringTableEntry("immenu.NoSuggest");
            suggestedWords = new WordMatchData[0];
        } else {
            label = Replacer.replace(skin.findStringTableEntry("immenu.Replace"), "%1", word);
            suggestedWords = (WordMatchData[]) suggestions.toArray(new WordMatchData[0]);
            // Only the first ten in the set's sorted order are kept, so fourteen suggestions
            // become ten items.
            if (suggestedWords.length > MAX_SUGGESTIONS) {
                final WordMatchData[] sug = new WordMatchData[MAX_SUGGESTIONS];
                System.arraycopy(suggestedWords, 0, sug, 0, MAX_SUGGESTIONS);
                suggestedWords = sug;
            }
        }

        // popupMenu must be assigned before createMenuItem runs, because each item is built into
        // the current menu.
        popupMenu = new SkinPopupMenu();
        skin.skinMenu.initializePopup(popupMenu);

        // Index 0 holds the disabled label item and suggestions take indexes from 1. The separator
        // appears only when suggestions exist.
        int index = 0;

        final InstanceMenuItem m = createMenuItem(WORD_MENU_KEY, index);
        m.setText(label);
        m.setEnabled(false);

        if (hasSuggestions)
        {
            skin.skinMenu.addSeparator(popupMenu);
        }

        index += 1;

        for (int i = 0; i < suggestedWords.length; ++i) {
            final InstanceMenuItem mi = createMenuItem(SUGGEST_MENU_KEY, index + i);
            final String[] patterns = new String[] { "%1", "%2" };
            // The item's own text is a template: for the third suggestion "their", "%1" becomes
            // "3" and "%2" becomes "their".
            final String[] replacement = new String[] { String.valueOf(i + 1), suggestedWords[i].word };
            mi.setText(Replacer.replace(mi.getText(), patterns, replacement));
            // The Suggestion rides on the item as its "node" client property, which
            // actionPerformed reads back.
            mi.putClientProperty("node", new Suggestion(wordStart, word, suggestedWords[i].word));
        }

        popupMenu.show(event.getComponent(), event.getX(), event.getY());
    }

    private InstanceMenuItem createMenuItem(String key, int index) {
        return skin.skinMenu.constructMenuItem(key, "???", this, popupMenu, index);
    }

    private JTextComponent getTextComponent() {
        return chat.getTextComponent();
    }

    public void actionPerformed(ActionEvent event) {
        final InstanceMenuItem sourceItem = (InstanceMenuItem) event.getSource();
        final int actionId = skin.skinMenu.getMenuItemID(sourceItem);
        final Object prop = sourceItem.getClientProperty("node");

        // Items lacking a menu ID or a Suggestion, such as the label item, do nothing.
        if ((actionId == -1) || (prop instanceof Suggestion == false)) {
            return;
        }

        final Suggestion suggestion = (Suggestion) prop;

        switch (actionId) {
        default:
            // The select-and-replace runs with the chat undo listener's coalesce setting on, which
            // is switched off afterwards. The replaced range spans the original word's length from
            // its stored start.
            chat.getUndoListener().setCoalesce(true);
            getTextComponent().select(suggestion.start, suggestion.start + suggestion.original.length());
            getTextComponent().replaceSelection(suggestion.replacement);
            chat.getUndoListener().setCoalesce(false);
            break;
        }
    }
}
