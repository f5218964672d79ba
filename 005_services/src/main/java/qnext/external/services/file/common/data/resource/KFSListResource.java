package qnext.external.services.file.common.data.resource;

import java.util.Enumeration;
import java.util.Vector;

import qnext.external.services.file.common.data.path.VirtualPath;

/**
 * The listing of one folder of the shared tree: the folder's virtual path and its items.
 */
public class KFSListResource extends KFSResource {

    private static final long serialVersionUID = 1L;

    private final Vector list = new Vector();

    public KFSListResource(VirtualPath pathVirtual) {
        // The listing itself is typed as a folder with length and time 0; its items are held
        // separately in list.
        super(pathVirtual, ResourceData.createType(false, true), 0, 0);
    }

    public VirtualPath getPathVirtual() {
        // The constructor accepts only a VirtualPath or null, so this cast holds.
        return (VirtualPath) path;
    }

    public void put(KFSResource resource) {
        list.add(resource);
    }

    public KFSResource get(int index) {
        return (KFSResource) list.get(index);
    }

    public int size() {
        return list.size();
    }

    /**
     * Returns the live vector: changes made through it change this listing.
     */
    public Vector getList() {
        return list;
    }

    public Enumeration getEnumResValues() {
        return list.elements();
    }
}
