package qnext.external.services.file.server.service;

import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import com.qnext.filescan.FileEntry;

import qnext.external.services.common.filescan.FileScanManager;
import qnext.external.services.file.common.data.config.ResourceLister;
import qnext.external.services.file.common.data.config.VirtualFolderConfig;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.OperationCallback;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.message.UploadResponse;
import qnext.external.services.file.common.data.path.KFSListPath;
import qnext.external.services.file.common.data.path.PathConverter;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.permission.PermissionManager;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.operation.PermissionChecker;
import qnext.external.services.file.common.transport.MessageSink;
import qnext.external.services.file.common.transport.Transmitter;
import qnext.external.services.file.dispatch.OperationResult;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.external.services.lib.io.file.FileOperations;

/**
 * The server's view of the shared folders: lists, searches and changes them for the clients,
 * within the permission of each shared folder.
 */
public class FileService {

    /** Search results are sent as browse notifications (command 110), ended by the hit count. */
    public static final int CMD_SEARCH_RESULT = 110;

    private static final int MAX_SEARCH_RESULTS = 1000;

    private final VirtualFolderConfig config;
    private final PathConverter paths;
    private final PermissionManager permissions;
    private final ResourceLister lister;
    private final PermissionChecker checker;
    private final Set cancelled = Collections.synchronizedSet(new HashSet());
    private final FileScanManager scan;

    /** The scan is the background index of the shared folders that the searches read. */
    public FileService(VirtualFolderConfig config, FileScanManager scan) {
        this.config = config;
        this.scan = scan;
        paths = config.getPathConverter();
        permissions = new PermissionManager(false);
        permissions.addResourcePermission(VirtualPath.ROOT, ResourceFactory.createRoot());
        KFSListResource root = new KFSListResource(VirtualPath.ROOT);
        config.listVirtualFolders(root);
        for (Enumeration e = root.getEnumResValues(); e.hasMoreElements();) {
            permissions.addResourcePermission(VirtualPath.ROOT, (KFSResource) e.nextElement());
        }
        lister = new ResourceLister(paths);
        checker = new PermissionChecker(paths, permissions);
    }

    /** The shared folders (KFSFolderVirtual). */
    public Enumeration getServerInfo() {
        return config.elements();
    }

    public SystemPath resolvePath(VirtualPath path) {
        return paths.toSystemPath(path);
    }

    public KMessageStatus checkOperation(KOperationBase operation, VirtualPath path, OperationCallback callback) {
        return permissions.checkAccess(operation, path, callback);
    }

    /** The path may be listed and exists (reason 9 when it does not). */
    public KMessageStatus checkPath(VirtualPath path, boolean create, OperationCallback callback) {
        KMessageStatus status = permissions.checkAccess(OperationType.LIST, path, callback);
        if (status.isSucceed() && null != path && false == path.isRoot()) {
            SystemPath system = resolvePath(path);
            if (null == system || false == system.exists()) {
                status = new KMessageStatus(OperationType.LIST, path, 9);
                if (null != callback) {
                    callback.respond(path, 9);
                }
            }
        }
        return status;
    }

    /** Creates the missing folder an upload goes into, when uploading is allowed there. */
    public void checkParent(VirtualPath parent, UploadResponse response) {
        KMessageStatus status = permissions.checkAccess(OperationType.CREATE, parent, response);
        if (status.isSucceed()) {
            SystemPath system = resolvePath(parent);
            int result = (null == system) ? -6 : FileOperations.createSystemItem(system, true, false, true, null);
            if (0 == result) {
                index(parent, FileScanManager.ACTION_CREATE);
            }
            response.respond(parent, (0 == result) ? -1 : 9);
        }
    }

    /** Lists the folder into the callback's data (the shared folders for the root). */
    public void browse(KOperationBase operation, VirtualPath path, int flags, OperationCallback response) {
        if (false == permissions.checkAccess(OperationType.BROWSE, path, response).isSucceed()) {
            return;
        }
        KFSListResource list = new KFSListResource(path);
        if (path.isRoot()) {
            config.listVirtualFolders(list);
        } else if (false == lister.list(list)) {
            response.respond(path, 9);
            return;
        }
        response.setData(list);
    }

    /**
     * Searches the index of the folder and everything below it for names holding the filter (case
     * is ignored). Each hit goes to the sink as a callback whose path is the folder of the hit and
     * whose data is the hit; a Transmitter also gets the hit count at the end.
     */
    public OperationResult search(Long packetUID, VirtualPath path, String filter, int flags,
            MessageSink sink, OperationCallback response) {
        if (false == permissions.checkAccess(OperationType.BROWSE, path, response).isSucceed()) {
            return null;
        }
        int[] count = new int[1];
        if (path.isRoot()) {
            for (Enumeration e = config.elements(); e.hasMoreElements();) {
                VirtualPath folder = ((qnext.external.services.file.common.data.config.KFSFolderVirtual) e.nextElement()).getPathVirtual();
                searchFolder(packetUID, folder, filter, sink, count);
            }
        } else {
            searchFolder(packetUID, path, filter, sink, count);
        }
        cancelled.remove(packetUID);
        if (sink instanceof Transmitter) {
            OperationCallback end = new OperationCallback(CMD_SEARCH_RESULT, packetUID, OperationType.BROWSE, path);
            end.setData(Integer.valueOf(count[0]));
            sink.accept(end);
        }
        return null;
    }

    /** Stops the search with the given packet id. */
    public void cancel(Long packetUID) {
        cancelled.add(packetUID);
    }

    private void searchFolder(Long packetUID, VirtualPath folder, String filter, MessageSink sink, int[] count) {
        SystemPath system = resolvePath(folder);
        FileEntry[] found = (null == system) ? new FileEntry[0] : scan.search(system.toFile(), filter,
                FileScanManager.FLAG_IGNORE_CASE | FileScanManager.FLAG_INCLUDE_FILES);
        for (int i = 0; i < found.length && count[0] < MAX_SEARCH_RESULTS && false == cancelled.contains(packetUID); i++) {
            File item = new File(found[i].getAbsolutePath());
            VirtualPath parent = new VirtualPath(folder, new SystemPath(item.getParentFile()).getReminder(system)
                    .getFullName().replace(File.separatorChar, VirtualPath.VIRTUAL_SEPARATOR));
            if (new SystemPath(item).isInPath(system)
                    && permissions.checkAccess(OperationType.BROWSE, parent, null).isSucceed()) {
                OperationCallback hit = new OperationCallback(CMD_SEARCH_RESULT, packetUID, OperationType.BROWSE, parent);
                hit.setData(ResourceFactory.create(item));
                sink.accept(hit);
                count[0]++;
            }
        }
    }

    /**
     * Creates (one path), deletes (each path) or renames (source, destination) items; the
     * response names the last path worked on and the reason of a failure.
     */
    public void performFileSystemOperation(VirtualPath path, KOperationBase operation, KFSListPath args,
            Transmitter transmitter, OperationCallback response) {
        int reason = 6;
        VirtualPath last = path;
        Enumeration all = (null == args) ? null : args.getAll();
        if (operation.equals(KOperationBase.CREATE) && null != path) {
            reason = checker.create(path, false);
            if (0 == reason) {
                index(path, FileScanManager.ACTION_CREATE);
            }
        } else if (operation.equals(KOperationBase.DELETE) && null != all) {
            reason = 0;
            while (all.hasMoreElements() && 0 == reason) {
                last = (VirtualPath) all.nextElement();
                reason = checker.delete(last);
                if (0 == reason) {
                    index(last, FileScanManager.ACTION_DELETE);
                }
            }
        } else if (operation.equals(KOperationBase.MOVE) && null != args && args.size() == 2) {
            VirtualPath source = (VirtualPath) all.nextElement();
            VirtualPath destination = (VirtualPath) all.nextElement();
            reason = checker.move(source, destination, true);
            last = (0 == reason) ? destination : source;
            if (0 == reason) {
                index(source, FileScanManager.ACTION_DELETE);
                index(destination, FileScanManager.ACTION_CREATE);
                index(destination, FileScanManager.ACTION_REFRESH);
            }
        }
        response.respond(last, (0 == reason) ? -1 : reason);
    }

    /** Puts a change made through the share into the scan's index, for the searches before its next pass. */
    private void index(VirtualPath path, int action) {
        scan.forceAction(resolvePath(path).toFile(), action, null);
    }
}
