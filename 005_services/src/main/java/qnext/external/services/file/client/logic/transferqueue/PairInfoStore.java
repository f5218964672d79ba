package qnext.external.services.file.client.logic.transferqueue;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import qnext.external.services.file.common.io.FileManager;

/**
 * The transfers of one queue by id, in the order they were added.
 */
class PairInfoStore {

    private final Map pairs = new LinkedHashMap();
    private final FileManager fileManager;
    private final int queueId;

    PairInfoStore(FileManager fileManager, int queueId) {
        this.fileManager = fileManager;
        this.queueId = queueId;
    }

    /** Stores the pair under the id; the pair stored before under it is returned. */
    synchronized TransferPair put(Long id, TransferPair pair) {
        // Replacing an id keeps its place in the insertion order.
        return (TransferPair) pairs.put(id, pair);
    }

    synchronized TransferPair get(Long id) {
        return (TransferPair) pairs.get(id);
    }

    synchronized TransferPair remove(Long id) {
        return (TransferPair) pairs.remove(id);
    }

    synchronized boolean contains(Long id) {
        return pairs.containsKey(id);
    }

    synchronized int size() {
        return pairs.size();
    }

    synchronized void clear() {
        pairs.clear();
    }

    synchronized PairIterator iterator() {
        // The iterator walks a copy of the values, so the store may change meanwhile without
        // affecting it.
        return new PairIterator(new Vector(pairs.values()).iterator());
    }
}
