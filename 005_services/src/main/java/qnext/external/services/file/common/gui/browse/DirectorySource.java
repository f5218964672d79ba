package qnext.external.services.file.common.gui.browse;

/**
 * A file source over a local directory, which scans the directory again on request.
 */
public abstract class DirectorySource implements FileSource {

    /** Scans the directory again. */
    public abstract void rescan();
}
