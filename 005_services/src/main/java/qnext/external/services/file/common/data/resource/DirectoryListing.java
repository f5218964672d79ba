package qnext.external.services.file.common.data.resource;

import java.util.Vector;

import qnext.external.services.lib.external.util.path.KPath;

/**
 * Items chosen in an explorer together with the folder they lie in.
 */
public interface DirectoryListing {
    /**
     * The chosen items; getPath names the folder they lie in.
     */
    Vector getFiles();

    KPath getPath();

    boolean isDirectory();
}
