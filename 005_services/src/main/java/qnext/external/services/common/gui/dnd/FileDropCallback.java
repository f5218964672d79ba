package qnext.external.services.common.gui.dnd;

import java.io.File;

/**
 * Takes the files dropped on a view, one at a time.
 */
public interface FileDropCallback {
    /**
     * Returns whether the file was taken; the drop counts as done if any file was.
     */
    boolean addFile(File file);

    /**
     * False refuses every drag, whatever data it carries.
     */
    boolean acceptsDrop();
}
