/*
 * Holds the DCC settings as two parts, the general settings and the file filter list, and moves
 * them to and from XML. readXml finds an IRCDcc element, which is either the given element or its
 * single IRCDcc descendant, and hands its "general" and "filefilters" children to the matching
 * part. writeXml builds the same shape under the given element, so writing into a parent and then
 * reading that parent restores the values. Both parts are created with the object and never
 * replaced, so callers holding them see every later read.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.diagnostics.reporting.ErrorReporter;
import qnext.external.services.diagnostics.reporting.ErrorReporter.ErrorLevel;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.FileFilterList;
import qnext.external.services.irc.qnext.gui.qnext.settings.dcc.general.DccGeneralSettings;
import qnext.external.services.lib.external.util.xml.XmlSerializable;
import qnext.external.services.lib.external.util.xml.XmlUtils;

public class DccSettings implements XmlSerializable {

    private DccGeneralSettings general = new DccGeneralSettings();
    private FileFilterList fileFilters = new FileFilterList();

    /**
     * Package-private, so only code in this package, such as DccSettingsPanel, creates these
     * settings.
     */
    DccSettings() {
    }

    public FileFilterList getFileFilters() {
        return fileFilters;
    }

    public DccGeneralSettings getGeneral() {
        return general;
    }

    public void readXml(final Element element) {
        try {
            Element child = element;
            String tagName = element.getNodeName();
            // if the element itself is not IRCDcc, it must contain exactly one IRCDcc element.
            if (false == "IRCDcc".equalsIgnoreCase(tagName)) {
                // getElementsByTagName searches all descendants and matches the name exactly,
                // while the check above ignores case. A parent holding zero or two IRCDcc
                // elements, for example after writeXml ran twice into it, is rejected with a
                // warning and nothing is read.
                NodeList ircdccChildren = element.getElementsByTagName("IRCDcc");
                if ((1 != ircdccChildren.getLength()) || (!(ircdccChildren.item(0) instanceof Element))) {
                    ErrorReporter.report("Invalid dcc tag:" + tagName, ErrorLevel.WARNING, false);
                    return;
                }
                child = (Element) ircdccChildren.item(0);
            }

            // parse the "general" and "filefilters" tags separately, if present.

            final NodeList children = child.getChildNodes();
            // Text nodes and unknown child elements are skipped. A repeated "general" tag is read
            // again over the earlier values.
            for (int i = 0; i < children.getLength(); i++) {
                final Node curNode = children.item(i);
                if (Node.ELEMENT_NODE == curNode.getNodeType()) {
                    if (curNode.getNodeName().equalsIgnoreCase("general")) {
                        general.readXml((Element) curNode);
                    } else if (curNode.getNodeName().equalsIgnoreCase("filefilters")) {
                        fileFilters.readXml((Element) curNode);
                    }
                }
            }
        } catch (Exception e) {
            // Failures are reported as warnings and swallowed, so a part that was read before the
            // failure keeps its new values.
            ErrorReporter.report(e, ErrorLevel.WARNING);
        }
    }

    public void writeXml(Element element) {

        // Write all settings to a tag called "IRCDcc"

        final Element ircDccSettings = XmlUtils.addElement(element, "IRCDcc");

        final Element generalNode = XmlUtils.addElement(ircDccSettings, "general");
        final Element filterNode = XmlUtils.addElement(ircDccSettings, "filefilters");

        general.writeXml(generalNode);
        fileFilters.writeXml(filterNode);
    }
}
