package qnext.external.services.file.common.data.path;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import qnext.external.services.lib.external.util.path.KPath;

/**
 * The paths one operation works on, in order.
 */
public class KFSListPath implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Vector keeps insertion order, so getAll enumerates the paths in the order they were added;
     * duplicates and nulls are kept as given.
     */
    private final Vector paths;

    public KFSListPath(int capacity) {
        paths = new Vector(capacity);
    }

    public KFSListPath(KPath path) {
        // Capacity 1 fits the single path added next.
        this(1);
        add(path);
    }

    public void add(KPath path) {
        paths.add(path);
    }

    public Enumeration getAll() {
        return paths.elements();
    }

    public int size() {
        return paths.size();
    }

    @Override
    public String toString() {
        return paths.toString();
    }
}
