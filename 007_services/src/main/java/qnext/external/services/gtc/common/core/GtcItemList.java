/*
 * Holds GtcItem objects in a list and answers id-based queries over them: lookup of one item by
 * id, the ids as an array, and the ids as one comma-separated string. Only the no-argument
 * constructor gives a list that add and remove can change. Every other constructor wraps its input
 * in an unmodifiable view.
 */
package qnext.external.services.gtc.common.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import qnext.external.services.core.log.Log;

public final class GtcItemList {
    public static final char SEPARATOR = ',';

    /**
     * Raw list whose readers all cast elements to GtcItem, so a List holding any other type,
     * passed to the constructor, fails with ClassCastException when it is read.
     */
    private final List items;

    public GtcItemList() {
        items = new ArrayList();
    }

    public GtcItemList(final GtcItem[] items) {
        this.items = Collections.unmodifiableList(Arrays.asList(items));
    }

    public GtcItemList(final List items) {
        this.items = Collections.unmodifiableList(items);
    }

    public GtcItemList(final GtcItem item) {
        this.items = Collections.unmodifiableList(Collections.singletonList(item));
    }

    /**
     * Works only on an instance from the no-argument constructor; the unmodifiable views made by
     * the other constructors throw UnsupportedOperationException.
     */
    public void add(final GtcItem item) {
        items.add(item);
    }

    public void remove(final GtcItem item) {
        items.remove(item);
    }

    public Iterator iterator() {
        return items.iterator();
    }

    /**
     * Scans every element without stopping early, so when several items share an id the last one
     * is returned; null means no item matched.
     */
    public final GtcItem findById(final int id) {
        GtcItem items_to_find = null;
        for (int idx = 0; idx < items.size(); idx++) {
            final GtcItem item = (GtcItem) items.get(idx);
            if (item.getId() == id) {
                items_to_find = item;
            }
        }
        return items_to_find;
    }

    @Override
    public String toString() {
        return Log.format(null, items, 0);
    }

    /**
     * Returns item IDs joined together by ',' char. Returned string is not enclosed within any
     * additional brackets.
     */
    public String joinIds() {
        // For ids 3, 7 and 12 this yields "3,7,12"; an empty list yields an empty string.
        final Iterator iterator = items.iterator();
        final StringBuilder buffer = new StringBuilder(64);
        while (iterator.hasNext()) {
            buffer.append(((GtcItem) iterator.next()).getId());
            // A separator is added only when another item follows, so the result never ends with
            // one.
            if (iterator.hasNext()) {
                buffer.append(SEPARATOR);
            }
        }

        return buffer.toString();
    }

    /**
     * Returns known item IDs in list order.
     */
    public int[] getIds() {
        final int[] ids = new int[items.size()];
        final Iterator iterator = items.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            ids[index++] = ((GtcItem) iterator.next()).getId();
        }

        return ids;
    }

    public int size() {
        return items.size();
    }

    public int count() {
        return items.size();
    }
}
