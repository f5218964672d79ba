/*
 * Holds an account's shared applications in a Vector, together with the ControlRights that apply
 * to them; a new set starts as an empty list with view-only control. parseXml rebuilds both from
 * an element, taking control from the element itself and items from its SharedItems child.
 * writeXml writes them back through ControlRights and XmlUtil. Callers read copies of the list
 * through getItems, filter it with getVisibleItems, and compare sets regardless of item order.
 */
package qnext.external.services.qnextmypc.auth;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.common.logging.AppLogger;
import qnext.external.services.base.xml.dom.util.XmlUtil;

public class SharedItemSet implements qnext.external.services.core.data.util.xml.XmlSerializable {
    private Vector items;
    private ControlRights control;

    private static final String SHARED_ITEMS_TAG = "SharedItems";
    private static final String SHARED_ITEM_TAG = "SharedItem";

    public SharedItemSet() {
        items = new Vector();
        control = ControlRights.viewOnly;
    }

    /**
     * Used by clone; the given vector becomes this set's list.
     */
    private SharedItemSet(Vector itms, ControlRights ctrl) {
        items = itms;
        control = ctrl;
    }

    public void addItems(List it) {
        if (null != it)
            items.addAll(it);
    }

    public final List getItems() {
        // Returns a shallow copy: adding to or removing from it leaves this set unchanged, but the
        // item objects are shared.
        return (List)items.clone();
    }

    public void addItem(SharedApplication desc) {
        items.add(desc);
    }

    public void clearItems() {
        items.clear();
    }

    public void setControl(ControlRights ctrl) {
        control = ctrl;
    }

    public ControlRights getControl() {
        return control;
    }

    public String getItemNames() {
        String res = new String();
        Iterator iter = items.iterator();
        while (iter.hasNext()) {
            SharedApplication desc = (SharedApplication)iter.next();
            // Joins window titles with ", " and no trailing separator, e.g. "A, B"; an empty set
            // gives an empty string.
            res = res + desc.getWindowTitle() + (iter.hasNext() ? ", " : "");
        }
        return res;
    }

    public void parseXml(Element elem) {
        // Nulled so the end check can tell whether a SharedItems element was found; if several
        // appear, the last one parsed wins. If none appears, the exception leaves items null.
        items = null;
        control = new ControlRights(elem);
        NodeList nodes = elem.getChildNodes();
        for (int i=0; i<nodes.getLength(); i++) {
            try {
                Node node = nodes.item(i);
                if (node.getNodeType() != Node.ELEMENT_NODE)
                    continue;
                String name = node.getNodeName();
                if (false == name.equalsIgnoreCase(SHARED_ITEMS_TAG))
                    continue;
                // Items are gathered into a fresh vector and swapped in only after parseItems
                // returns.
                Vector tempItems = new Vector();
                parseItems(node, tempItems);
                items = tempItems;
            }
            catch (Throwable ex) {
                AppLogger.log(ex, AppLogger.LogLevel.ERROR);
            }
        }
        if (null == items)
            throw new IllegalArgumentException("Invalid parsed data: " + items);
    }

    public void writeXml(Element elem) {
        control.writeToXml(elem);
        XmlUtil.appendList(elem, items, SHARED_ITEMS_TAG, SHARED_ITEM_TAG);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("Control: ");
        buf.append(control.toString());
        buf.append(AppLogger.formatList("; Shared items: ", items, 2));
        return buf.toString();
    }

    /**
     * Returns a new array, in list order, of the items whose isShared is true; the array is empty
     * when none are shared.
     */
    public SharedApplication[] getVisibleItems() {
        Vector tmp = new Vector();
        SharedApplication[] result = null;
        Iterator it = items.iterator();
        while (it.hasNext()) {
            SharedApplication itemObject = (SharedApplication) it.next();
            if (itemObject.isShared())
                tmp.add(itemObject);
        }
        result = new SharedApplication[tmp.size()];
        for (int i=0; i<tmp.size(); i++) {
            result[i] = (SharedApplication)tmp.get(i);
        }
        return result;
    }

    public boolean hasSelectedItem() {
        for (int i=0; i<items.size(); i++) {
            SharedApplication desc = (SharedApplication)items.elementAt(i);
            if (true == desc.isAppAvailable())
                return true;
        }
        return false;
    }

    public void removeItem(SharedApplication desc) {
        for (int i=0; i<items.size(); i++) {
            SharedApplication cmp = (SharedApplication)items.elementAt(i);
            // Removes only the first item that is shared and whose connection count equals desc's;
            // desc itself is not compared by equality, and nothing is removed if no item matches.
            if ((1 == (true == cmp.isShared() ? 1 : 0)) &&
                (cmp.getConnectionCount() == desc.getConnectionCount())) {
                items.removeElementAt(i);
                break;
            }
        }
    }

    private void parseItems(Node node, Vector items) {
        NodeList nodes = node.getChildNodes();
        int max = nodes.getLength();
        for (int i=0; i<max; i++) {
            try {
                Node iNode = nodes.item(i);
                if (iNode.getNodeType() != Node.ELEMENT_NODE)
                    continue;
                String name = iNode.getNodeName();
                if (false == name.equalsIgnoreCase(SHARED_ITEM_TAG))
                    continue;
                SharedApplication desc = new SharedApplication();
                desc.readFromXml((Element)iNode);
                items.add(desc);
            }
            catch (Throwable ex) {
                // A malformed item is logged and skipped, so the remaining items still load.
                AppLogger.log(ex, AppLogger.LogLevel.ERROR);
            }
        }
    }

    public boolean equals(Object obj) {
        if (null == obj)
            return false;
        if (this == obj)
            return true;
        if (obj instanceof SharedItemSet) {
            SharedItemSet inst = (SharedItemSet) obj;
            if (false == control.equals(inst.control))
                return false;
            // Sets are equal when their control rights match, both lists have the same size and
            // this list contains every item of the other, so order does not matter.
            int thisCount = items.size();
            int thatCount = inst.getItems().size();
            if (thisCount != thatCount)
                return false;
            return items.containsAll(inst.getItems());
        }
        return false;
    }

    public int hashCode() {
        // A size-based hash gives equal sets, which must have equal sizes, equal codes.
        return items.size();
    }

    public Object clone() {
        // The copy gets its own vector holding the same item objects, plus the same ControlRights
        // reference.
        return new SharedItemSet((Vector)items.clone(), this.getControl());
    }
}
