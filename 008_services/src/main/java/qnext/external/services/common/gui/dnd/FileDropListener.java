package qnext.external.services.common.gui.dnd;

import java.io.File;

/**
 * Takes files dropped on a component.
 */
public interface FileDropListener {

    /** Whether files may be dropped now. */
    boolean canDrop();

    /** Takes one dropped file; false when it was refused. */
    boolean sendFile(File file);
}
