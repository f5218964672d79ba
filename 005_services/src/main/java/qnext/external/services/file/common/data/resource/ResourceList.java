package qnext.external.services.file.common.data.resource;

import java.io.Serializable;
import java.util.Vector;

import qnext.external.services.file.common.data.path.VirtualPath;

/**
 * Resources answered for a folder, in the order they were put.
 */
public class ResourceList implements Serializable {

    private static final long serialVersionUID = 1L;

    private final VirtualPath path;
    /**
     * Kept in put order; duplicates are allowed.
     */
    private final Vector items = new Vector();

    public ResourceList(VirtualPath path) {
        this.path = path;
    }

    public void put(BaseResource resource) {
        items.add(resource);
    }

    public int size() {
        return items.size();
    }

    public VirtualPath getPath() {
        return path;
    }

    /**
     * Returns the live vector: items added through it appear in this list.
     */
    public Vector getItems() {
        return items;
    }
}
