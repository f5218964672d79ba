/*
 * Callback that assigns an object to a given integer index.
 */
package qnext.external.services.lib.core;

public interface IndexedAssigner {
    public void assign(Object object, int index);
}
