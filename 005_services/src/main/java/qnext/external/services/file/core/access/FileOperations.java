package qnext.external.services.file.core.access;

import java.io.File;

import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.OperationCallback;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.transport.MessageSink;
import qnext.external.services.file.server.service.FileService;
import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * The shared folders as the web share reaches them: the same checks and listings the peer
 * clients get from the file service.
 */
public class FileOperations {

    private final FileService service;

    public FileOperations(FileService service) {
        this.service = service;
    }

    /** Whether the operation is allowed on the path (see isSucceed of the answer). */
    public OperationCallback check(KOperationBase operation, VirtualPath path, Object unused) {
        OperationCallback callback = new OperationCallback(0, null, operation, path);
        // The operation is checked only when the path check passed. Both write into the same
        // callback, so a refused path keeps its own status.
        service.checkPath(path, false, callback);
        if (callback.isSuccess()) {
            service.checkOperation(operation, path, callback);
        }
        return callback;
    }

    /** The local item of the path, when the operation is allowed on it. */
    public SystemPath getSystemPath(KOperationBase operation, VirtualPath path) {
        // Null when the operation is refused.
        return check(operation, path, null).isSuccess() ? service.resolvePath(path) : null;
    }

    /** The listing of the folder as the callback's result. */
    public OperationCallback listResource(VirtualPath path, boolean useCache) {
        OperationCallback callback = new OperationCallback(2, null, OperationType.BROWSE, path);
        // The listing is written into the callback before it is returned.
        service.browse(OperationType.BROWSE, path, 0, callback);
        return callback;
    }

    public void search(Long packetUID, VirtualPath path, String keyword, int flags, MessageSink sink) {
        service.search(packetUID, path, keyword, flags, sink,
                new OperationCallback(2, packetUID, OperationType.BROWSE, path));
    }

    /** A FileResourceItem of the path as the callback's result. */
    public OperationCallback getItemInfo(VirtualPath path) {
        // Needs browse rights. When these are refused or the path does not resolve, the callback
        // comes back without a result.
        OperationCallback callback = check(OperationType.BROWSE, path, null);
        SystemPath system = callback.isSuccess() ? service.resolvePath(path) : null;
        if (null != system) {
            File file = system.toFile();
            int folders = 0;
            int others = 0;
            // A file, or a folder that cannot be read, gives no items, and both counts stay 0.
            File[] items = file.isDirectory() ? file.listFiles() : null;
            for (int i = 0; null != items && i < items.length; i++) {
                if (items[i].isDirectory()) {
                    folders++;
                } else {
                    others++;
                }
            }
            // A folder reports size 0, and a file reports 0 folders and 0 others. For example, a
            // folder with 2 subfolders and 3 files gives 0, 2 and 3.
            callback.setResult(new FileResourceItem(path.getItemName(), file.isDirectory() ? 0 : file.length(),
                    file.lastModified(), file.isDirectory(), folders, others));
        }
        return callback;
    }
}
