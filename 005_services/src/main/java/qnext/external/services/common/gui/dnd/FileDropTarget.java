package qnext.external.services.common.gui.dnd;

import java.io.File;

/**
 * Takes the files dropped on a view, all at once.
 */
public interface FileDropTarget {
    /**
     * Called once per drop with every file of it, never with null.
     */
    void addFiles(File[] files);
}
