package qnext.external.services.lib.external.util.cleanup;

import java.util.Collection;
import java.util.Map;

/**
 * Empties objects that are about to be dropped.
 */
public final class ObjectCleaner {

    private ObjectCleaner() {
    }

    /**
     * Clears each collection and map in the array; other objects and nulls are left as they are.
     */
    public static void clear(Object[] objects) {
        // The array must not be null. Null elements fail instanceof and are skipped. A Map is not
        // a Collection, so it needs its own branch.
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] instanceof Collection) ((Collection) objects[i]).clear();
            else if (objects[i] instanceof Map) ((Map) objects[i]).clear();
        }
    }
}
