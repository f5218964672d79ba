package qnext.external.services.lib.external.util.lifecycle;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import qnext.external.services.logging.DebugLog;

/**
 * Frees any object that can be freed: the first of its public no-argument methods release,
 * dispose, destroy or terminate is called; the values of a map and the items of a collection are
 * released and the container is cleared. Null is ignored.
 */
public final class Releaser {

    /**
     * Order matters: only the first name found is called, so an object with both release and
     * dispose gets release.
     */
    private static final String[] METHODS = { "release", "dispose", "destroy", "terminate" };

    private Releaser() {
    }

    public static void release(Object object) {
        if (null == object) {
            return;
        }
        // Only the values are released; the keys are just dropped by clear.
        if (object instanceof Map) {
            Map map = (Map) object;
            for (Iterator it = map.values().iterator(); it.hasNext();) {
                release(it.next());
            }
            map.clear();
            return;
        }
        if (object instanceof Collection) {
            Collection collection = (Collection) object;
            for (Iterator it = collection.iterator(); it.hasNext();) {
                release(it.next());
            }
            collection.clear();
            return;
        }
        for (int i = 0; i < METHODS.length; i++) {
            try {
                // getMethod sees only public methods, inherited ones included.
                Method method = object.getClass().getMethod(METHODS[i]);
                method.invoke(object);
                return;
            } catch (NoSuchMethodException e) {
                // try the next name
            } catch (Exception e) {
                // A failing call is logged and ends the attempt; later names are not tried.
                DebugLog.logException(e, DebugLog.Level.WARNING);
                return;
            }
        }
    }
}
