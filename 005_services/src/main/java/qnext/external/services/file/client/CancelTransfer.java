package qnext.external.services.file.client;

import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * An upload whose state changed (progress or end), with its percent and whether the remote pane
 * drops the item when it does not exist there.
 */
public class CancelTransfer extends UploadRequest {

    private final int percent;
    private final boolean finishIfNoExists;

    public CancelTransfer(VirtualPath targetPath, SystemPath sourcePath, int percent, boolean finishIfNoExists) {
        // Floating division: 37 percent gives a ratio of 0.37, where percent / 100 would give 0.
        super(targetPath, sourcePath, percent / 100.0);
        this.percent = percent;
        this.finishIfNoExists = finishIfNoExists;
    }
}
