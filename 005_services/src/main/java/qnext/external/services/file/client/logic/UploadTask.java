package qnext.external.services.file.client.logic;

import java.util.Vector;

import qnext.external.services.common.gui.skin.SkinTableUtil;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.permission.PermissionManager;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.file.common.transport.Channel;
import qnext.external.services.file.common.transport.Transmitter;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * An upload of local items (all in one folder) into a remote folder: the local folders are walked
 * by the RecursiveTransfer and each file found goes to the queue, into the remote folder of the
 * same relative path.
 */
public class UploadTask extends TransferOperation implements RecursiveTarget {

    private final TransferRequester owner;
    private final TransferQueueHandler transferHandler;
    private final RecursiveTransfer recursiveTransfer;
    private final SystemPath basePath;
    private final VirtualPath destination;

    UploadTask(TransferRequester owner, Transmitter sink, TransferQueueHandler transferHandler, TransferStore store,
               CommandHandler callback, Channel channel, RecursiveTransfer recursiveTransfer,
               PermissionManager permissions, Vector files, VirtualPath destination) {
        super(callback, store, files);
        this.owner = owner;
        this.transferHandler = transferHandler;
        this.recursiveTransfer = recursiveTransfer;
        this.destination = destination;
        // The items are taken to share one folder, the parent of the first item. An empty list
        // fails here on get(0).
        this.basePath = ((SystemPath) ((PersistentFile) files.get(0)).getFullName()).getParent();
        recursiveTransfer.enqueueRecursive(this, basePath, files);
    }

    /** The files of one local folder go to the remote folder of the same relative path. */
    public void handleFile(SystemPath folder, Vector files) {
        if (isCancelled())
            return;
        // The folder is registered first; its tag is then found by matching the stored path. The
        // tag stays null when no entry matches.
        addPath(folder);
        String tag = null;
        java.util.Enumeration tags = pathTags.keys();
        while (tags.hasMoreElements() && null == tag) {
            String key = (String) tags.nextElement();
            if (folder.equals(pathTags.get(key)))
                tag = key;
        }
        VirtualPath remoteFolder = destination;
        // The relative part is split on both '/' and '\', and empty parts are skipped. A relative
        // full name "b\c" gives destination/b/c.
        if (false == folder.equals(basePath)) {
            String[] names = folder.getReminder(basePath).getFullName().split("[/\\\\]");
            for (int i = 0; i < names.length; i++) {
                if (names[i].length() > 0)
                    remoteFolder = new VirtualPath(remoteFolder, names[i]);
            }
        }

        updateCounts(files.size(), countFiles(files), true);
        // the folder's tag is registered on the GUI thread: the files are queued after it
        final Vector uploads = (Vector) files.clone();
        final String folderTag = tag;
        final KPath target = remoteFolder.toKPath();
        SkinTableUtil.invokeLater(new Runnable() {
            public void run() {
                for (int i = 0; i < uploads.size(); i++) {
                    PersistentFile file = (PersistentFile) uploads.get(i);
                    // Only files are queued. A folder is not uploaded as an item here.
                    if (false == file.isDirectory()) {
                        KPath source = new KPath(folderTag, file.getFullName().getItemName());
                        // The id is left null. A refused upload is taken off the total, so the
                        // counts still add up.
                        if (false == transferHandler.uploadFile(null, source, target, UploadTask.this))
                            decrementTotalCount();
                    }
                }
            }
        });
    }

    public void cancel() {
        // The walk is stopped first, so it feeds no more folders to a task being cancelled.
        recursiveTransfer.removeRecursive(this);
        super.cancel();
    }

    protected void notifyFinished() {
        owner.removeUpload(this);
    }
}
