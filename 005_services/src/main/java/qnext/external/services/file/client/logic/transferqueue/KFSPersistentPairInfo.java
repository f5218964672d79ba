package qnext.external.services.file.client.logic.transferqueue;

import java.io.Serializable;

import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.path.KPath;

/**
 * A transfer as a saved queue keeps it: the local path (SystemPath), the contact's path
 * (VirtualPath), the contact's file and the direction.
 */
public class KFSPersistentPairInfo implements Serializable {

    private final KPath srcTagFullName;
    private final KPath destTagFullName;
    private final PersistentFile remotePersistentFile;
    private final boolean download;

    /**
     * Serializable: the KPath and PersistentFile kept here must be serializable too, or saving the
     * queue fails.
     */
    public KFSPersistentPairInfo(KPath local, KPath remote, PersistentFile remoteFile, boolean download) {
        this.srcTagFullName = local;
        this.destTagFullName = remote;
        this.remotePersistentFile = remoteFile;
        this.download = download;
    }

    public KPath getSrcTagFullName() {
        return srcTagFullName;
    }

    public KPath getDestTagFullName() {
        return destTagFullName;
    }

    public PersistentFile getRemotePersistentFile() {
        return remotePersistentFile;
    }

    public boolean isDownload() {
        return download;
    }

    public String toString() {
        // The direction word comes first, then the contact's path and the local one.
        return (download ? "download " : "upload ") + destTagFullName + " <-> " + srcTagFullName;
    }
}
