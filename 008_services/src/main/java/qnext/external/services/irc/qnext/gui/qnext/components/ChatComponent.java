package qnext.external.services.irc.qnext.gui.qnext.components;

import com.qnext.skin.InstanceList;
import com.qnext.skin.InstanceTextPane;
import com.qnext.skin.Skin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import qnext.external.services.irc.core.EmoticonSource;
import qnext.external.services.irc.core.UrlOpener;
import qnext.external.services.irc.qnext.gui.qnext.components.spell.SpellDocument;
import qnext.external.services.irc.qnext.gui.qnext.components.spell.SpellPopupListener;
import com.qnext.spellchecker.SpellChecker;

/**
 * The view of one chat: the log (with emoticons and links), the input line (spell checked) and,
 * for a channel, the nick list. Enter hands the typed line to the input listener.
 */
public class ChatComponent extends JPanel {

    private static final Pattern LINK = Pattern.compile("(https?|ftp)://\\S+|www\\.\\S+");

    /**
     * Stored on each link run by appendLine and read back by the click handler.
     */
    private static final String LINK_ATTRIBUTE = "link";

    private final JTextPane log = new JTextPane();

    private final InstanceTextPane input = new InstanceTextPane();

    private final InstanceList nickList = new InstanceList();

    private final SpellDocument spellDocument;

    private final EmoticonSource emoticons;

    public ChatComponent(boolean withNickList, Skin skin, SpellChecker spellChecker, EmoticonSource emoticons,
        final UrlOpener urlOpener, final ActionListener inputListener) {
        super(new BorderLayout());
        this.emoticons = emoticons;
        log.setEditable(false);
        log.setName("log");
        input.setName("input");
        nickList.setName("nicks");
        spellDocument = new SpellDocument(input);
        input.setDocument(spellDocument);
        // Attached after setDocument, so undo follows the spell document and not the replaced one.
        input.getDocument().addUndoableEditListener(input.getUndoListener());
        spellDocument.setSpellChecker(spellChecker);
        spellDocument.setEnabled(true);
        // Runs until close() stops it.
        spellDocument.startChecker();
        SpellPopupListener spellPopup = new SpellPopupListener(this, skin);
        spellPopup.setSpellChecker(spellChecker);
        input.addMouseListener(spellPopup);
        input.setPreferredSize(new Dimension(200, 24));
        input.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (KeyEvent.VK_ENTER != e.getKeyCode()) return;
                // Consumed so Enter puts no newline into the input.
                e.consume();
                // The input is cleared either way; blank lines are not sent.
                String line = input.getText().trim();
                input.setText("");
                if (line.length() > 0)
                    inputListener.actionPerformed(new ActionEvent(ChatComponent.this, ActionEvent.ACTION_PERFORMED, line));
            }
        });
        log.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int offset = log.viewToModel(e.getPoint());
                Object link = log.getStyledDocument().getCharacterElement(offset).getAttributes().getAttribute(LINK_ATTRIBUTE);
                if (null != link) urlOpener.openUrl(link.toString().startsWith("www.") ? "http://" + link : link.toString());
            }
        });
        JPanel chat = new JPanel(new BorderLayout());
        chat.add(new JScrollPane(log), BorderLayout.CENTER);
        chat.add(input, BorderLayout.SOUTH);
        if (withNickList) {
            JScrollPane nicks = new JScrollPane(nickList);
            nicks.setPreferredSize(new Dimension(140, 100));
            add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, chat, nicks) {
                {
                    // Extra width goes to the chat, so the nick list keeps its width.
                    setResizeWeight(1.0);
                }
            }, BorderLayout.CENTER);
        }
        else add(chat, BorderLayout.CENTER);
    }

    /** The input line. */
    public JTextComponent getTextComponent() {
        return input;
    }

    /** The chat log. */
    public JTextPane getLog() {
        return log;
    }

    public InstanceList getNickList() {
        return nickList;
    }

    public InstanceTextPane.UndoListener getUndoListener() {
        return input.getUndoListener();
    }

    /** The menu of the input line: copy, paste and clear. */
    public void showPopupMenu(MouseEvent event) {
        JPopupMenu menu = new JPopupMenu();
        item(menu, "Copy").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                input.copy();
            }
        });
        item(menu, "Paste").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                input.paste();
            }
        });
        item(menu, "Clear").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                input.setText("");
            }
        });
        menu.show(event.getComponent(), event.getX(), event.getY());
    }

    private static JMenuItem item(JPopupMenu menu, String text) {
        JMenuItem item = new JMenuItem(text);
        menu.add(item);
        return item;
    }

    /**
     * Appends a line to the log: emoticon tags become their icons and links become clickable.
     */
    public void appendLine(String text) {
        StyledDocument document = log.getStyledDocument();
        try {
            int start = 0;
            Matcher links = LINK.matcher(text);
            while (links.find()) {
                // Text between links goes through emoticon replacement; link text does not, so a
                // tag inside a URL stays text.
                appendText(document, text.substring(start, links.start()));
                SimpleAttributeSet link = new SimpleAttributeSet();
                StyleConstants.setUnderline(link, true);
                StyleConstants.setForeground(link, java.awt.Color.BLUE);
                link.addAttribute(LINK_ATTRIBUTE, links.group());
                document.insertString(document.getLength(), links.group(), link);
                start = links.end();
            }
            appendText(document, text.substring(start) + "\n");
        } catch (BadLocationException e) {
            // A failed insert is printed and leaves the line partial; the caret still moves to the
            // end.
            e.printStackTrace();
        }
        // Keeps the log scrolled to the newest line.
        log.setCaretPosition(document.getLength());
    }

    private void appendText(StyledDocument document, String text) throws BadLocationException {
        // Without an emoticon source the text is inserted plain.
        Map icons = (null == emoticons) ? null : emoticons.getIcons();
        int start = 0;
        // Every tag is tried at each position, and the first match in the map's iteration order
        // wins. With ":)" and ":))" both present, which one is used depends on that order.
        for (int i = 0; null != icons && i < text.length(); i++) {
            for (Iterator it = icons.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                String tag = (String) entry.getKey();
                // Empty tags are skipped; otherwise they would match at every position.
                if (null == tag || 0 == tag.length() || false == text.startsWith(tag, i)) continue;
                document.insertString(document.getLength(), text.substring(start, i), null);
                SimpleAttributeSet icon = new SimpleAttributeSet();
                StyleConstants.setIcon(icon, (Icon) entry.getValue());
                document.insertString(document.getLength(), tag, icon);
                start = i + tag.length();
                // The loop's i++ resumes right after the tag: in "a:)b", ":)" at 1 sets start to 3
                // and i to 2.
                i = start - 1;
                break;
            }
        }
        // Whatever follows the last tag, or the whole text when no tag matched.
        document.insertString(document.getLength(), text.substring(start), (AttributeSet) null);
    }

    /** Stops the spell checker of the input line. */
    public void close() {
        spellDocument.stopChecker();
    }
}
