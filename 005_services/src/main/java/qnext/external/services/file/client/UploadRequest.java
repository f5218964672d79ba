package qnext.external.services.file.client;

import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * A local item being uploaded to a folder of the contact's shares; the remote pane refreshes from it.
 */
public class UploadRequest {

    private final VirtualPath targetPath;
    private final SystemPath sourcePath;
    /** The part (0..1) of the item sent so far. */
    private final double ratio;

    /**
     * The ratio is not checked; callers keep it within 0..1.
     */
    public UploadRequest(VirtualPath targetPath, SystemPath sourcePath, double ratio) {
        this.targetPath = targetPath;
        this.sourcePath = sourcePath;
        this.ratio = ratio;
    }

    public double getRatio() {
        return ratio;
    }

    public VirtualPath getTargetPath() {
        return targetPath;
    }

    public SystemPath getSourcePath() {
        return sourcePath;
    }
}
