/*
 * One row of the notify table: a nick, a free-text note and three flags for online sound, offline
 * sound and whois. Equality and hashing use only the nick, so two entries with the same nick count
 * as the same row no matter what else differs. The table shows the nick in column 0 and the note
 * in column 1. Loading reads the child elements of an item element, and saving writes them back as
 * text child elements under the same names.
 */
package qnext.external.services.irc.qnext.gui.qnext.notify;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.diagnostics.reporting.ErrorReporter;
import qnext.external.services.diagnostics.reporting.ErrorReporter.ErrorLevel;
import qnext.external.services.irc.qnext.gui.qnext.components.table.TableRow;
import qnext.external.services.lib.external.util.xml.XmlPersistable;
import qnext.external.services.lib.external.util.xml.XmlUtils;

/**
 * 
 * Notification entry
 * 
 * 
 */
public class NotifyEntry implements TableRow, XmlPersistable {
    /**
     * These defaults are used by the no-argument constructor and are passed to XmlUtils as
     * fallbacks when a child element is read.
     */
    public static final String DEFAULT_NICK = "";
    public static final String DEFAULT_NOTE = "";
    public static final boolean DEFAULT_SOUND_ONLINE = false;
    public static final boolean DEFAULT_SOUND_OFFLINE = false;
    public static final boolean DEFAULT_PERFORM_WHOIS = false;

    private String nick;
    private String note;
    private boolean soundOnline;
    private boolean soundOffline;
    private boolean performWhois;

    /**
     * Constructor with default values
     */
    public NotifyEntry() {
        this(DEFAULT_NICK, DEFAULT_NOTE, DEFAULT_SOUND_ONLINE,
                DEFAULT_SOUND_OFFLINE, DEFAULT_PERFORM_WHOIS);
    }

    /**
     * Constructor
     * 
     * @param nick
     * @param note
     * @param soundOnline
     * @param soundOffline
     * @param performWhois
     */
    public NotifyEntry(String nick, String note, boolean soundOnline,
            boolean soundOffline, boolean performWhois) {
        this.nick = nick;
        this.note = note;
        this.soundOnline = soundOnline;
        this.soundOffline = soundOffline;
        this.performWhois = performWhois;
    }

    /**
     * @return nick
     */
    public String getNick() {
        return nick;
    }

    /**
     * @return note
     */
    public String getNote() {
        return note;
    }

    /**
     * @return sound online
     */
    public boolean isSoundOnline() {
        return soundOnline;
    }

    /**
     * @return sound offline
     */
    public boolean isSoundOffline() {
        return soundOffline;
    }

    /**
     * @return perform whois
     */
    public boolean isPerformWhois() {
        return performWhois;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NotifyEntry)) {
            return false;
        }
        NotifyEntry comp = (NotifyEntry) obj;
        // Null-safe nick comparison: two null nicks match, and null against a non-null nick does
        // not. The note and flags are ignored, so new NotifyEntry("bob","a",true,false,false)
        // equals new NotifyEntry("bob","",false,false,false).
        if (nick != null ? !nick.equals(comp.nick) : comp.nick != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses only the nick, which keeps it consistent with equals; a null nick hashes to 0.
        return (nick != null ? nick.hashCode() : 0);
    }

    public Object getColumnValue(int column) {
        // Only the nick and the note are columns, and any other index throws
        // IllegalArgumentException.
        switch (column) {
        case 0:
            return getNick();
        case 1:
            return getNote();
        default:
            throw new IllegalArgumentException(
                    "Illegal column for this item");
        }
    }

    public void load(Element element) {
        // base element is <item>
        if (element.getTagName().equalsIgnoreCase("item")) {
            // read sub elements of group
            NodeList children = element.getChildNodes();
            // Reached only when the tag is item in any letter case; otherwise every field keeps
            // its current value. Child names are matched case-insensitively, unknown names are
            // skipped, and a repeated name overwrites the earlier value.
            for (int i = 0; i < children.getLength(); ++i) {
                // The try wraps one child at a time, so a failure is reported and the loop goes on
                // with the next child, keeping the values already read.
                try {
                    Node current = children.item(i);
                    // Text, comment and other non-element nodes, such as whitespace between tags,
                    // are skipped.
                    if (Node.ELEMENT_NODE == current.getNodeType()) {
                        if (current.getNodeName().equalsIgnoreCase("nick")) {
                            nick = XmlUtils.getString(current,
                                    NotifyEntry.DEFAULT_NICK);
                        }
                        else if (current.getNodeName().equalsIgnoreCase(
                                "note")) {
                            note = XmlUtils.getString(current,
                                    NotifyEntry.DEFAULT_NOTE);
                        }
                        else if (current.getNodeName().equalsIgnoreCase(
                                "soundonline")) {
                            soundOnline = XmlUtils.getBoolean(current,
                                    NotifyEntry.DEFAULT_SOUND_ONLINE);
                        }
                        else if (current.getNodeName().equalsIgnoreCase(
                                "soundoffline")) {
                            soundOffline = XmlUtils.getBoolean(current,
                                    NotifyEntry.DEFAULT_SOUND_OFFLINE);
                        }
                        else if (current.getNodeName().equalsIgnoreCase(
                                "performwhois")) {
                            performWhois = XmlUtils.getBoolean(current,
                                    NotifyEntry.DEFAULT_PERFORM_WHOIS);
                        }
                    }
                }
                catch (Exception e) {
                    // error loading current item ?
                    ErrorReporter.report(e, ErrorLevel.ERROR);
                }
            }
        }
    }

    /**
     * persist
     * 
     * @param element
     *            Element, the item element
     */
    public void save(Element element) {
        // create sub-elements for this item
        XmlUtils.addTextElement(element, "nick", nick);
        // Flags are written as the text true or false under the same names that load matches, so a
        // saved entry loads back with the same values.
        XmlUtils.addTextElement(element, "note", note);
        XmlUtils.addTextElement(element, "soundonline", Boolean.toString(soundOnline));
        XmlUtils.addTextElement(element, "soundoffline", Boolean.toString(soundOffline));
        XmlUtils.addTextElement(element, "performwhois", Boolean.toString(performWhois));
    }

}
