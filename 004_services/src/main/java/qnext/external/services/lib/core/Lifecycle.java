/*
 * Lets callers reset an object and ask whether it is ready; ContainerAccessor extends it.
 */
package qnext.external.services.lib.core;

public interface Lifecycle {
    //---------------------------------------------------------------------
    // Operations
    //---------------------------------------------------------------------
    
    public void reset();
    
    public boolean isReady();
}
