package qnext.external.services.lib.external.util.collection;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe clearing of collections and maps.
 */
public final class CollectionUtil {

    private CollectionUtil() {
    }

    /**
     * A null collection is skipped; the items are only removed, never released.
     */
    public static void clear(Collection collection) {
        if (null != collection) {
            collection.clear();
        }
    }

    /**
     * Same for maps: keys and values are dropped without being released.
     */
    public static void clear(Map map) {
        if (null != map) {
            map.clear();
        }
    }
}
