package qnext.external.services.file.common;

import java.util.Hashtable;

/**
 * What the file-sharing service hands to the windows it builds (see ServiceKeys), and where its
 * resources lie.
 */
public class ServiceContext {

    /**
     * One instance serves the whole service, so a value put by one window is seen by every later
     * get.
     */
    private static final ServiceContext instance = new ServiceContext();

    /**
     * A Hashtable synchronizes get and put, and throws NullPointerException on a null key or
     * value.
     */
    private final Hashtable values = new Hashtable();

    public static ServiceContext getInstance() {
        return instance;
    }

    /** The folder of the service's resources (skins, images) on the class path. */
    public String getServicePath() {
        return FileShareModule.getInstance().getServicePath();
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }
}
