package qnext.external.services.lib.data.pool;

import java.util.LinkedList;
import java.util.List;

/**
 * Pool of resources
 */
public abstract class ResourcePool {
    /** verbose flag */
    private static final boolean verbose = false;

    /** unlimited pool size */
    public static final int UNLIMITED = -1;

    /** item released most recently */
    private PooledItem   lastReleased = null;

    /** pool lock */
    private final Object lock = new Object();

    /** maximum pool size */
    private final int maxSize;

    /** list of pooled items */
    private final List items;

    /**
     *
     * @param maxSize maximum count of resources, or UNLIMITED
     */
    public ResourcePool(int maxSize) {
        this.maxSize = maxSize;
        // A LinkedList is scanned by get(i), so acquire and release are quadratic in the pool
        // size.
        this.items = new LinkedList();
    }

    /**
     * Creates a new resource; implemented by subclasses.
     */
    protected abstract Object create();

    /**
     *
     * @return resource object
     */
    public Object acquire() {
        Object result;
        synchronized (lock) {
            PooledItem found = null;

            // search for released resource
            final int size = items.size();
            // The scan does not stop at the first free item, so the last free item in the list
            // wins.
            for (int i = 0; i < size; i++) {
                PooledItem item = (PooledItem)items.get(i);
                if (!item.inUse) {
                    found = item;
                }
            }

            // create resource
            if (null == found) {
                // UNLIMITED (-1) skips the cap entirely, so create() is called whenever nothing is
                // free.
                if (UNLIMITED != this.maxSize &&
                    items.size() >= this.maxSize) {
                    // is pool exceeded, wait for available resource
                    while (true) {
                        try {
                            // Waiting releases the lock. The item released most recently is then
                            // taken only if it is still free; otherwise the wait continues.
                            lock.wait();
                            found = lastReleased;
                            if (null != found && !found.inUse) {
                                break;
                            }
                        }
                        catch (InterruptedException e) {
                            // sleep again
                        }
                    }
                }
                else {
                    // create from scratch
                    Object object = create();
                    // If create() returns null, found stays null and the access below throws a
                    // NullPointerException.
                    if (null != object) {
                        found = new PooledItem(object);
                        items.add(found);
                    }
                }
            }

            found.inUse = true;
            result = found.item;
        }
        return result;
    }

    /**
     *
     * @param object resource to return to the pool
     */
    public void release(Object object) {
        synchronized (lock) {
            for (int i = 0; i < items.size(); i++) {
                PooledItem item = (PooledItem)items.get(i);

                // Matched by identity. Releasing an unknown or already-free object does nothing.
                if (object == item.item && item.inUse) {
                    item.inUse = false;
                    this.lastReleased = item;
                    // All waiters are woken, not just one.
                    lock.notifyAll();
                    break;
                }
            }
        }
    }

    /**
     * Pooled resource with its usage flag
     */
    private static class PooledItem {
        boolean  inUse = false;
        final Object item;

        /**
         *
         * @param item pooled resource
         */
        public PooledItem(Object item) {
            this.item = item;
        }
    }
}
