package qnext.external.services.file.client.logic;

import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * Keeps the local folders a transfer operation works in, under the tags the file transfer knows
 * them by.
 */
public interface TransferStore {
    /**
     * UploadTask finds a folder's tag by comparing the stored paths, so a path should be stored
     * under one tag only.
     */
    void addTag(String tag, SystemPath path);

    void removeTag(String tag);
}
