package qnext.external.services.file.client.logic.transferqueue;

import qnext.external.services.file.common.io.FileManager;
import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * What the queue panel shows of one transfer: id, local file name, state, progress, speed and size.
 * Transfer type 1 is an upload, 2 a download.
 */
public class KFSGuiTransferInfo {

    private Long id;
    private String fileName;
    private int state;
    private int progress;
    private int speedKBps;
    private long size;
    private boolean download;

    /** A row as it is added to the queue. */
    public void setInitData(Long id, String fileName, int state, long size, boolean download) {
        this.id = id;
        this.fileName = fileName;
        this.state = state;
        this.size = size;
        this.download = download;
        // A new row starts with no progress and no speed.
        this.progress = 0;
        this.speedKBps = 0;
    }

    /** A change of progress (percent), speed (bytes per second) and state of a row. */
    public void setUpdateData(Long id, String fileName, int percent, int bps, int state, long size) {
        this.id = id;
        this.fileName = fileName;
        this.progress = percent;
        // Integer division: 5000 bytes per second shows as 4 KB/s, and anything under 1024 shows
        // as 0.
        this.speedKBps = bps / 1024;
        this.state = state;
        this.size = size;
    }

    /** The row of a transfer of the queue, as it stands now. */
    public void setTransferData(TransferPair pair, FileManager translator, int queueId) {
        // A null pair leaves the row as it was.
        if (null == pair) {
            return;
        }
        SystemPath local = pair.getSystemPath(translator, queueId);
        // Without a local path the row shows the contact's path instead.
        setInitData(pair.getId(), null == local ? pair.getVirtualPath().toString() : local.getFullName(),
                pair.getStatus(), pair.getLocalSize(translator, queueId), pair.isDownload());
    }

    public Long getID() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public int getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    public int getSpeedKBps() {
        return speedKBps;
    }

    public long getSize() {
        return size;
    }

    public int getTypeOfTransfer() {
        // Upload 1, download 2, as the queue panel expects.
        return download ? 2 : 1;
    }

    public String toString() {
        return "KFSGuiTransferInfo[" + id + " " + fileName + " state " + state + " " + progress + "%]";
    }
}
