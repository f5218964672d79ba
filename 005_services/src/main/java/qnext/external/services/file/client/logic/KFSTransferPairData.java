package qnext.external.services.file.client.logic;

import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * The two ends of a transfer whose target already exists, for the overwrite question (command 160).
 */
public class KFSTransferPairData {

    private final VirtualPath virtualPath;
    private final SystemPath localPath;
    private final PersistentFile remoteFile;
    /**
     * True when the existing target is the local file (a download), false when it is on the
     * contact's side (an upload).
     */
    private final boolean download;

    public KFSTransferPairData(VirtualPath virtualPath, SystemPath localPath, PersistentFile remoteFile, boolean download) {
        this.virtualPath = virtualPath;
        this.localPath = localPath;
        this.remoteFile = remoteFile;
        this.download = download;
    }

    public VirtualPath getVirtualPath() {
        return virtualPath;
    }

    public SystemPath getLocalPath() {
        return localPath;
    }

    public boolean isDownload() {
        return download;
    }
}
