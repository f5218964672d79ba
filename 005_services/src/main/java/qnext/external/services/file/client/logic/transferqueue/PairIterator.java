package qnext.external.services.file.client.logic.transferqueue;

import java.util.Iterator;

/**
 * Walks the transfers of the queue, in the order they were added.
 */
class PairIterator {

    private final Iterator pairs;

    /**
     * The walk covers exactly the pairs it is given; PairInfoStore passes a copy.
     */
    PairIterator(Iterator pairs) {
        this.pairs = pairs;
    }

    boolean hasNext() {
        return pairs.hasNext();
    }

    TransferPair next() {
        return (TransferPair) pairs.next();
    }
}
