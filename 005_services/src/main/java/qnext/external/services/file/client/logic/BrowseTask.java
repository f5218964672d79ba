package qnext.external.services.file.client.logic;

import java.util.Vector;

import qnext.external.services.common.gui.skin.SkinTableUtil;
import qnext.external.services.file.common.IdGenerator;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.MessageFactory;
import qnext.external.services.file.common.data.message.OperationCallback;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.file.common.transport.ResponseCallback;
import qnext.external.services.file.common.transport.Transmitter;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * A download of remote items into a local folder: files go to the queue, folders are browsed on the
 * contact's side and their contents downloaded into a local folder of the same name.
 */
public class BrowseTask extends TransferOperation implements ResponseCallback {

    private final TransferStatusHandler owner;
    private final Transmitter sink;
    private final TransferQueueHandler transferHandler;

    /** Local folder of each browse request still waiting for its listing, by packet id. */
    private final java.util.Hashtable browsing = new java.util.Hashtable();

    BrowseTask(TransferStatusHandler owner, Transmitter sink, TransferQueueHandler transferHandler, TransferStore store,
               CommandHandler callback, VirtualPath parentPath, Vector files, SystemPath destination) {
        super(callback, store, destination);
        this.owner = owner;
        this.sink = sink;
        this.transferHandler = transferHandler;
        // The selected items are the first listing; with no folders among them nothing waits and
        // the recursion ends at once.
        handleListing(files, destination);
        checkBrowseDone();
    }

    /** Counts the items of a folder listing, queues its files and browses its folders. */
    private void handleListing(Vector files, SystemPath localFolder) {
        // Once cancelled, arriving listings are dropped: nothing is counted, created or queued.
        if (isCancelled())
            return;
        // Registered before findTag, which looks the folder up among the tagged paths.
        addPath(localFolder);
        String tag = findTag(localFolder);
        updateCounts(files.size(), countFiles(files), true);

        final Vector downloads = new Vector();
        for (int i = 0; i < files.size(); i++) {
            PersistentFile file = (PersistentFile) files.get(i);
            VirtualPath remotePath = file.getVirtualPath();
            if (file.isDirectory()) {
                SystemPath child = new SystemPath(localFolder, remotePath.getItemName());
                // Created before its listing arrives, so an empty remote folder still appears
                // locally.
                child.toFile().mkdirs();
                // Put in browsing before sending, so an answer arriving at once finds its folder.
                Long packetId = new Long(IdGenerator.next());
                browsing.put(packetId, child);
                sink.sendWithCallback(MessageFactory.createBrowseMessage(packetId, remotePath, false), this);
            } else {
                downloads.add(file);
            }
        }
        // the folder's tag is registered on the GUI thread: the files are queued after it
        final KPath target = new KPath(tag);
        SkinTableUtil.invokeLater(new Runnable() {
            public void run() {
                for (int i = 0; i < downloads.size(); i++) {
                    PersistentFile file = (PersistentFile) downloads.get(i);
                    if (false == transferHandler.downloadFile(null, file, file.getVirtualPath().toKPath(), target,
                            BrowseTask.this)) {
                        // A file that could not be queued leaves the total, so the count can still
                        // reach the end.
                        decrementTotalCount();
                    }
                }
            }
        });
    }

    private String findTag(SystemPath path) {
        // The first tag whose path equals the folder wins; null when none does.
        java.util.Enumeration tags = pathTags.keys();
        while (tags.hasMoreElements()) {
            String tag = (String) tags.nextElement();
            if (path.equals(pathTags.get(tag)))
                return tag;
        }
        return null;
    }

    /** The listing of a browsed folder. */
    public boolean onNetData(KFSTransferData message) {
        // Removed on its only answer: a repeated or unknown packet id is ignored.
        SystemPath localFolder = (SystemPath) browsing.remove(message.getPacketUID());
        if (null != localFolder && message instanceof OperationCallback) {
            OperationCallback answer = (OperationCallback) message;
            Vector files = new Vector();
            if (answer.isSuccess() && answer.getResource() instanceof KFSListResource) {
                KFSListResource list = (KFSListResource) answer.getResource();
                for (int i = 0; i < list.size(); i++) {
                    files.add(new PersistentFile(list.getPathVirtual(), list.get(i)));
                }
            } else {
                // A failed listing is reported, then handled as empty, so the folder still settles
                // its count.
                reportStatus(answer.getStatus());
            }
            // the browsed folder was counted as an item; its listing takes its place
            handleListing(files, localFolder);
            checkBrowseDone();
        }
        // Always false: one answer per browse request, after which FileClient releases this
        // callback.
        return false;
    }

    private void checkBrowseDone() {
        // Checked after each listing; done once no browse request waits.
        if (browsing.isEmpty())
            onRecurseFinished(isCancelled());
    }

    protected void notifyFinished() {
        owner.handleStatus(this);
    }
}
