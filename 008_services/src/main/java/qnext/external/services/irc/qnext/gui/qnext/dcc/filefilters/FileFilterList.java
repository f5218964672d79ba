package qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters;

import java.util.ArrayList;
import java.util.List;
import java.util.Collections;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import qnext.external.services.diagnostics.reporting.ErrorReporter;
import qnext.external.services.diagnostics.reporting.ErrorReporter.ErrorLevel;
import qnext.external.services.lib.external.util.xml.XmlSerializable;
import qnext.external.services.lib.external.util.xml.XmlUtils;

/**
 * Class managing the file filters configuration.
 */
public class FileFilterList implements XmlSerializable {

    private boolean enabled;
    private FileFilterItem defaultFilter;
    private List items;

    /**
     * Constructs empty list.
     */
    public FileFilterList() {
        // Default is an empty Vector with filtering disabled and a default filter of "*.*" to
        // DEFAULT_PATH with ASK.
        this(new Vector());
    }

    public FileFilterList(final List items) {
        this.items = items;
        defaultFilter = new FileFilterItem();
    }

    /**
     * Returns list of item.
     *
     * @return List of items.
     */
    public List getItems() {
        return items;
    }

    /**
     * Sets list of item.
     *
     * @param items List of items.
     */
    public void setItems(final List items) {
        // The list is stored as given, with no copy.
        this.items = items;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public FileFilterItem getDefaultFilter() {
        return defaultFilter;
    }

    public void setDefaultFilter(FileFilterItem defaultFilter) {
        this.defaultFilter = defaultFilter;
    }

    /**
     * Reads the settings and the filter items from the given "filefilters" element.
     *
     * @param element Element with elements 'item'
     */
    public void readXml(final Element element) {
        if (element.getTagName().equalsIgnoreCase("filefilters")) {
            try {
                enabled = XmlUtils.getBooleanAttribute(element.getAttributes(), "enabled", false);

                String defaultPath = XmlUtils.getStringAttribute(element.getAttributes(), "path",
                        FileFilterItem.DEFAULT_PATH);
                final int defaultPathVersion = XmlUtils.getIntAttribute(element.getAttributes(), "version", 0);
                // Files written before "version" existed keep the legacy default path and are
                // moved to DEFAULT_PATH; version 1 files are left as read.
                if (1 > defaultPathVersion && 0 == defaultPathVersion
                        && FileFilterItem.LEGACY_DEFAULT_PATH.equalsIgnoreCase(defaultPath)) {
                    defaultPath = FileFilterItem.DEFAULT_PATH;
                }

                final int defaultBehaviour = XmlUtils.getIntAttribute(element.getAttributes(), "behavior", 0);
                defaultFilter = new FileFilterItem(FileFilterItem.ANY_TYPES, defaultPath, defaultBehaviour);

                // getElementsByTagName also finds nested "item" elements, not only direct
                // children.
                final NodeList children = element.getElementsByTagName("item");
                int size = children.getLength();
                // Items are sorted by priority; items with the same priority, including unset ones
                // at -1, keep the order of the file.
                final List filters = new ArrayList();
                for (int i = 0; i < size; i++) {
                    if (children.item(i) instanceof Element) {
                        final FileFilterItem item = new FileFilterItem();
                        item.readXml((Element) children.item(i));
                        if (null == item.getPath() || null == item.getTypes() || 0 > item.getBehaviour()) {
                            continue;
                        }
                        filters.add(item);
                    }
                }
                Collections.sort(filters);
                this.items = filters;
            } catch (Throwable t) {
                ErrorReporter.report(t, ErrorLevel.WARNING);
            }
        }
    }

    /**
     * Writes the settings as attributes of the given element and each filter as an &lt;item&gt; child element.
     *
     * @param element Element to write to.
     */
    public void writeXml(final Element element) {
        element.setAttribute("enabled", Boolean.toString(enabled));
        element.setAttribute("path", defaultFilter.getPath());
        element.setAttribute("behavior", Integer.toString(defaultFilter.getBehaviour()));
        // Always version 1, so on the next read a legacy-looking path is not rewritten.
        element.setAttribute("version", Integer.toString(1));
        final int itemCount = items.size();
        for (int i = 0; i < itemCount; i++) {
            final Element itemElement = XmlUtils.addElement(element, "item");
            final FileFilterItem item = (FileFilterItem) items.get(i);
            // Priority is rewritten from list position, so reading back keeps the current order.
            // This changes the items themselves.
            item.setPriority(i);
            item.writeXml(itemElement);
        }
    }
}
