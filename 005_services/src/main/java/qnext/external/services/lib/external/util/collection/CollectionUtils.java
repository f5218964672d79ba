package qnext.external.services.lib.external.util.collection;

import java.util.Collection;

import qnext.external.services.lib.external.util.lifecycle.Releaser;

/**
 * Releases the items of a collection and empties it.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * Each item is released before the collection is cleared; null is ignored.
     */
    public static void disposeAll(Collection items) {
        Releaser.release(items);
    }
}
