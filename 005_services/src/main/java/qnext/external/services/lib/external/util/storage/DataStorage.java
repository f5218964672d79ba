package qnext.external.services.lib.external.util.storage;

/**
 * A store of data kept by the client for a session; a store may belong to a parent store.
 */
public class DataStorage {

    private final DataStorage parent;

    /**
     * parent is null for a top-level store and never changes.
     */
    public DataStorage(DataStorage parent) {
        this.parent = parent;
    }

    public DataStorage getParent() {
        return parent;
    }
}
