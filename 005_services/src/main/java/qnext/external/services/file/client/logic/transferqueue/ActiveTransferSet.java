package qnext.external.services.file.client.logic.transferqueue;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * The running transfers, by the local path each works on, in the order they started.
 */
class ActiveTransferSet {

    private final Map byPath = new LinkedHashMap();

    /** Walks the local paths of the running transfers. */
    class ActiveIterator {
        /**
         * A copy of the keys taken at creation. Later put or remove neither shows up in nor breaks
         * a running walk.
         */
        private final Iterator paths = new Vector(byPath.keySet()).iterator();

        boolean hasNext() {
            return paths.hasNext();
        }

        SystemPath next() {
            return (SystemPath) paths.next();
        }
    }

    /**
     * Putting an existing path replaces its transfer but keeps its place in the start order.
     */
    synchronized void put(SystemPath path, ActiveTransfer transfer) {
        byPath.put(path, transfer);
    }

    synchronized Long getId(SystemPath path) {
        ActiveTransfer transfer = (ActiveTransfer) byPath.get(path);
        return null == transfer ? null : transfer.getId();
    }

    synchronized SystemPath getPath(Long id) {
        // A linear scan that returns the first match, so ids are expected to be unique.
        for (Iterator it = byPath.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            if (((ActiveTransfer) entry.getValue()).getId().equals(id)) {
                return (SystemPath) entry.getKey();
            }
        }
        return null;
    }

    synchronized boolean containsId(Long id) {
        return null != getPath(id);
    }

    synchronized void removeByPath(SystemPath path) {
        byPath.remove(path);
    }

    synchronized void removeById(Long id) {
        SystemPath path = getPath(id);
        if (null != path) {
            byPath.remove(path);
        }
    }

    synchronized ActiveIterator iterator() {
        return new ActiveIterator();
    }

    /** The running transfers (ActiveTransfer). */
    synchronized Enumeration elements() {
        // A copy, safe to walk while transfers start or end.
        return new Vector(byPath.values()).elements();
    }

    synchronized int size() {
        return byPath.size();
    }

    synchronized void clear() {
        byPath.clear();
    }
}
