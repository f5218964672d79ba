/*
 * Holds transfer ids in insertion order in an unsynchronized linked list. Duplicates are kept,
 * removeId drops only the first match, and lookups scan the whole list. clear(), from
 * ListStateListener, empties it just as clearIds() does.
 */
package qnext.external.services.file.client.logic;

import java.util.LinkedList;
import java.util.ListIterator;

import qnext.external.services.lib.external.util.lifecycle.ListStateListener;

public class PendingIdSet implements ListStateListener {

    private LinkedList ids = new LinkedList();


    public void addId(Long id) {
        ids.add(id);
    }


    public boolean removeId(Long id) {
        return ids.remove(id);
    }


    public boolean containsId(Long id) {
        return ids.contains(id);
    }


    public void clearIds() {
        ids.clear();
    }


    public int size() {
        return ids.size();
    }


    public IdIterator iterator() {
        return new IdIterator(ids.listIterator());
    }


    public void clear() {
        clearIds();
    }


    /**
     * Read-only view over the list iterator. Changing the set while iterating makes the list
     * iterator throw ConcurrentModificationException.
     */
    public class IdIterator {

        private ListIterator iterator;

        public IdIterator(ListIterator i) {
            iterator = i;
        }

        public boolean hasNext() {
            return iterator.hasNext();
        }

        public Long next() {
            return (Long)iterator.next();
        }

    } // IdIterator

}
