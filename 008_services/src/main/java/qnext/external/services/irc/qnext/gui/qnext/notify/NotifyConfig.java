package qnext.external.services.irc.qnext.gui.qnext.notify;

import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import qnext.external.services.diagnostics.reporting.ErrorReporter;
import qnext.external.services.diagnostics.reporting.ErrorReporter.ErrorLevel;
import qnext.external.services.lib.external.util.xml.XmlPersistable;
import qnext.external.services.lib.external.util.xml.XmlUtils;

/**
 * Notify display configuration
 * 
 */
public class NotifyConfig implements XmlPersistable {
    /**
     * Package-private flags so NotifyController can copy panel state in and out directly; enabled
     * has no constructor parameter and starts false.
     */
    boolean enabled;
    boolean popupWindow;
    boolean showInactive;
    boolean displayAddress;
    boolean displayTime;
    List items;

    /**
     * Constructor
     * 
     * @param popupWindow
     *            - popup window
     * @param showInactive
     *            - show inactive
     * @param displayAddress
     *            - display address
     * @param displayTime
     *            - display time
     * @param items
     *            - items
     */
    NotifyConfig(boolean popupWindow, boolean showInactive, boolean displayAddress, boolean displayTime, List items) {
        this.popupWindow = popupWindow;
        this.showInactive = showInactive;
        this.displayAddress = displayAddress;
        this.displayTime = displayTime;
        this.items = items;
    }

    /**
     * Constructor
     */
    NotifyConfig() {
        // An empty Vector rather than null, so save() can call items.size() on a config that was
        // never loaded.
        this(false /* popupWindow */, false /* showInactive */, false /* displayAddress */, false /*
         * displayTime
         */, new Vector());
    }

    /**
     * Is enabled
     * 
     * @return True if enabled, False if not
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Show notify as popup window
     * 
     * @return True iff yes
     */
    public boolean isPopupWindow() {
        return popupWindow;
    }

    /**
     * Is showing inactive nicks
     * 
     * @return True if showing, False if not
     */
    public boolean isShowInactive() {
        return showInactive;
    }

    /**
     * Is displaying nicks + address
     * 
     * @return True if displaying, False if not
     */
    public boolean isDisplayAddress() {
        return displayAddress;
    }

    /**
     * Is displaying current time
     * 
     * @return True if displaying, False if not
     */
    public boolean isDisplayTime() {
        return displayTime;
    }

    /**
     * Get items
     * 
     * @return Item list
     */
    public List getItems() {
        return items;
    }

    /**
     * Load XML
     */
    public void load(Element element) {
        // Any failure while reading is logged and swallowed, so fields already assigned before the
        // failure keep their new values while the rest keep the old ones.
        try {
            Element target = element;
            String nodeName = element.getNodeName();

            // verify the element name
            if (false == "IRCNotify".equalsIgnoreCase(nodeName)) {
                // locate IRCNotify
                NodeList elementsByTagName = element.getElementsByTagName("IRCNotify");

                // got unique child ?
                if (1 != elementsByTagName.getLength()
                        || false == (elementsByTagName.item(0) instanceof Element)) {
                    // erroneous element
                    ErrorReporter.report("Invalid notify tag:" + nodeName, ErrorLevel.ERROR,
                            false);
                    // Leaves every field untouched when the tag is neither the element itself nor
                    // exactly one nested element; zero or two IRCNotify descendants both count as
                    // invalid.
                    return;
                }

                // use located element
                target = (Element) elementsByTagName.item(0);
            }

            // load data
            NamedNodeMap attributes = target.getAttributes();
            // Missing attributes fall back to false, matching the no-argument constructor.
            enabled = XmlUtils.getBooleanAttribute(attributes, "enabled", false /* default */);
            popupWindow = XmlUtils.getBooleanAttribute(attributes, "popupwindow", false /*
             * default
             */);
            showInactive = XmlUtils.getBooleanAttribute(attributes, "showinactive", false /*
             * default
             */);
            displayAddress = XmlUtils
                    .getBooleanAttribute(attributes, "displayaddress", false /* default */);
            displayTime = XmlUtils.getBooleanAttribute(attributes, "displaytime", false /* default */);

            // get items
            NodeList elementsByTagName = target.getElementsByTagName("item");
            // getElementsByTagName searches all descendants, not only direct children, so any
            // nested element named item is also loaded as an entry.
            int length = elementsByTagName.getLength();
            Vector vector = new Vector(length);
            for (int i = 0; i < length; ++i) {
                if (elementsByTagName.item(i) instanceof Element) {

                    NotifyEntry item = new NotifyEntry();
                    item.load((Element) elementsByTagName.item(i));
                    vector.add(item);
                }
            }
            // The list is swapped in only after every item loaded, so an exception in the loop
            // keeps the previous item list.
            items = vector;

        }
        catch (Exception e) {
            ErrorReporter.report(e, ErrorLevel.ERROR);
        }
    }

    /**
     * Save XML
     */
    public void save(Element element) {
        // save data
        Element target = XmlUtils.addElement(element, "IRCNotify");
        // Attribute names are written in lower case to match the names load() reads.
        target.setAttribute("enabled", Boolean.toString(enabled));
        target.setAttribute("popupwindow", Boolean.toString(popupWindow));
        target.setAttribute("showinactive", Boolean.toString(showInactive));
        target.setAttribute("displayaddress", Boolean.toString(displayAddress));
        target.setAttribute("displaytime", Boolean.toString(displayTime));

        // save items
        int size = items.size();
        // Each entry gets its own item child; every element of items must be a NotifyEntry or the
        // cast fails.
        for (int i = 0; i < size; ++i) {
            Element itemElement = XmlUtils.addElement(target, "item");
            ((NotifyEntry) items.get(i)).save(itemElement);
        }
    }
}
