package qnext.external.services.file.common.gui.browse;

import java.util.Vector;

/**
 * Where a file table pulls its files from.
 */
public interface FileSource {

    /** The files to show, as PersistentFile items. */
    public Vector getFiles();

    /** Reads the files again. */
    public void refresh();
}
