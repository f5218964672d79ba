/*
 * Index-based access to any container object, with the reset and ready checks inherited from
 * Lifecycle; each operation takes the container as its first argument, so one accessor can serve
 * many containers.
 */
package qnext.external.services.lib.core;

import java.util.Vector;

public interface ContainerAccessor extends Lifecycle {
    //---------------------------------------------------------------------
    // Operations
    //---------------------------------------------------------------------
    public Object getAt(Object container, int index);

    public Object setAt(Object container, int index, Object property);

    public Object insertAt(Object container, int index, Object property);

    public Object transform(Object container,
            Vector request, int index, Object property);
}
