package qnext.external.services.file.common.operation;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import qnext.external.services.file.client.logic.CommandHandler;
import qnext.external.services.file.common.config.Config;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.Message;
import qnext.external.services.file.common.data.message.MessageFactory;
import qnext.external.services.file.common.data.message.OperationCallback;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.path.KFSListPath;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.io.file.FileOperations;
import qnext.external.services.lib.external.util.NameUtil;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.external.services.logging.DebugLog;

/**
 * Handles FS operations
 */
public class OperationHandler {
    public static final boolean DEBUG = false;

    private static final boolean LOG_ENABLED = false;

    private CommandHandler fileClient;

    public OperationHandler(final CommandHandler fileClient) {
        this.fileClient = fileClient;
    }

    /**
     * Perform operation to list of paths
     *
     * @param listPaths   list of paths
     * @param operation   operation
     * @param asyncResult Async result object
     */
    public void perform(final KFSListPath listPaths, final KOperationBase operation, final OperationCallback asyncResult) {
        // -3 means the request was not handled; it stays -3 when the item count is wrong or the
        // parents differ, and mapReason turns it into 0.
        int reason = -3;
        KPath lastPath = null;
        if (operation.equals(KOperationBase.CREATE)) {
            //Create is supported for a single item only
            if (listPaths.size() == 1) {
                // The single element is read straight from the enumeration because size was
                // already checked to be 1.
                KPath listItem = (KPath) listPaths.getAll().nextElement();
                if (checkPermission(operation, listItem)) {
                    lastPath = listItem;
                    reason = createItem(listItem, null);
                } else {
                    // lastPath is set here too, so a refusal response still names the item.
                    lastPath = listItem;
                    reason = -2;
                }
            } else if (Config.LOG_ERRORS) {
                DebugLog.log("Create is support only for 1 item", DebugLog.Level.WARNING, false);
            }

            // Any nonzero reason, including the leftover -3, answers with a mapped reason instead
            // of a plain success.
            if (0 != reason) {
                asyncResult.respond(lastPath, mapReason(reason));
            } else {
                asyncResult.respond(lastPath);
            }
        } else if (operation.equals(KOperationBase.DELETE)) {
            // Delete does its own responding and does not use reason or lastPath.
            deleteItems(listPaths, asyncResult);
        } else if (operation.equals(KOperationBase.MOVE)) {
            //Rename is supported only within one folder
            if (listPaths.size() == 2) {
                Enumeration items = listPaths.getAll();
                KPath sourceItem = (KPath) items.nextElement();
                KPath destItem = (KPath) items.nextElement();
                // The source is reported unless the move succeeds, and then the destination is
                // reported instead.
                lastPath = sourceItem;
                // A rename must keep both paths under the same parent; otherwise reason stays -3.
                if ((false != sourceItem.getParent().equalIgnoreSeparator(destItem.getParent()))) {
                    if (checkPermission(operation, sourceItem)) {
                        reason = moveItem(sourceItem, destItem);
                        if (0 == reason) {
                            lastPath = destItem;
                        }
                    } else {
                        reason = -2;
                    }
                }
            } else if (Config.LOG_ERRORS) {
                DebugLog.log("Move is support only for 2 items", DebugLog.Level.WARNING, false);
            }

            if (0 != reason) {
                asyncResult.respond(lastPath, mapReason(reason));
            } else {
                asyncResult.respond(lastPath);
            }
        }

        // Logs only when operation logging is switched on, and includes the callback's result.
        if (true == Config.LOG_OPERATIONS) {
            DebugLog.print(Config.OPERATION_TAG, "-> Client perform FSO: " + operation + "; with listPaths=" + listPaths + "; result=" + asyncResult.getResult());
        }
    }

    /**
     * Maps an internal reason value to a response reason code
     *
     * @param code internal reason (IReason code)
     * @return response reason code
     */
    private static final int mapReason(final int code) {
        int reason = 0;
        switch (code) {
            case -2:
                reason = 7;
                break;
            case -1:
            case -5:
                reason = 3;
                break;
            case -4:
                reason = 15;
                break;
            case -6:
                reason = 9;
                break;
        }

        return reason;
    }

    /**
     * Create item system(real) path
     *
     * @param listItem  item path
     * @param parentKey parent item key
     * @return IReason code(error code)
     */
    private int createItem(final KPath listItem, final KPath parentKey) {
        // SystemPath items are created here and their status code returned; any other path is sent
        // as a notification and counts as 0 at once.
        int IReason = 0;
        if (true == listItem instanceof SystemPath) {
            //Create SystemPath directly
            SystemPath systemPath = (SystemPath) listItem;
            IReason = FileOperations.createSystemItem(systemPath, true, false, false, parentKey);
        } else {
            //Send create notification
            sendNotification(MessageFactory.build(null, new KFSListPath(listItem), OperationType.CREATE, false));
        }
        return IReason;
    }

    /**
     * Delete items, system paths directly, other paths by notification
     *
     * @param listItems   list of paths to delete
     * @param asyncResult async callback object
     */
    private void deleteItems(final KFSListPath listItems, final OperationCallback asyncResult) {
        // An empty list is only logged; no response is sent to the callback.
        if (listItems.size() <= 0) {
            DebugLog.log("Delete list is empty", DebugLog.Level.WARNING, false);
            return;
        }

        // The first element alone decides the route, so a mixed list is handled by its first
        // item's type.
        if (listItems.getAll().nextElement() instanceof SystemPath) {
            deleteVirtualItems(listItems, asyncResult);
        } else {
            //virtual handling
            sendResponse(listItems, asyncResult);
        }
    }

    /**
     * Delete the system paths of the list
     *
     * @param listItems   list of paths to delete
     * @param asyncResult async callback object
     */
    private void deleteVirtualItems(final KFSListPath listItems, final OperationCallback asyncResult) {

        Enumeration paths = listItems.getAll();
        int successCount = 0;
        int IReason = 0;
        SystemPath lastPath = null;
        // Non-SystemPath elements are skipped but still counted in the list size, so they show up
        // as failures below.
        while (paths.hasMoreElements()) {
            KPath nextElement = (KPath) paths.nextElement();
            if (nextElement instanceof SystemPath) {
                SystemPath systemPath = (SystemPath) nextElement;
                int unused = 0;
                int itemReason;

                /*
                 * Delete permissions is not affected by parent attributes
                 */
                boolean permissions = systemPath.hasAttribute(16);
                if (false == permissions) {
                    itemReason = -2;
                } else {
                    itemReason = FileOperations.deleteSystemItem(systemPath, true);
                    if (itemReason == 0) {
                        successCount++;
                        // Each success is reported one at a time as it happens.
                        asyncResult.respond(systemPath);
                    }
                }

                if (itemReason != 0) {
                    IReason = itemReason;
                    // The failure response names the parent of the last item that failed, together
                    // with the reason of that item.
                    lastPath = systemPath.getParent();
                }
            }
        }

        // Nothing more is sent when every item succeeded.
        if (successCount < listItems.size()) {
            //that means some path(s) not succeed
            asyncResult.respond(lastPath, mapReason(IReason));
        }
    }

    /**
     * Sends a delete notification only; asyncResult is not used.
     */
    private void sendResponse(final KFSListPath listItems, final OperationCallback asyncResult) {
        sendNotification(MessageFactory.build(null, listItems, OperationType.DELETE, false));
    }

    /**
     * Rename item from source item path to dest item path
     *
     * @param srcPath source path
     * @param destPath destination path
     * @return reason IReason code(error code)
     */
    private int moveItem(final KPath srcPath, final KPath destPath) {
        int IReason = 0;
        // Both names must pass the check; otherwise -4 is returned and nothing is moved.
        if (false == NameUtil.isValidName(srcPath.getItemName()) ||
            false == NameUtil.isValidName(destPath.getItemName())) {
            if (Config.LOG_ERRORS) {
                DebugLog.log("Path name contains invalid characters:" + srcPath + " & " + destPath, DebugLog.Level.WARNING, false);
            }
            IReason = -4;
        } else {
            // A mismatch in path types is logged and the move fails (-1); otherwise the source
            // type decides the branch.
            if (srcPath instanceof SystemPath != destPath instanceof SystemPath) {
                if (Config.LOG_ERRORS) {
                    DebugLog.log("Move operation with different type of paths:" + srcPath + " & " + destPath, DebugLog.Level.WARNING, false);
                }
                IReason = -1;
            } else if (true == srcPath instanceof SystemPath) {
                //Move SystemPath directly
                SystemPath src = (SystemPath) srcPath;
                // The destination is a SystemPath too, since the types matched.
                SystemPath dest = (SystemPath) destPath;
                IReason = FileOperations.moveSystemItem(src, dest);
            } else {
                //Send move notification
                KFSListPath listPaths = new KFSListPath(2);
                listPaths.add(srcPath);
                listPaths.add(destPath);
                sendNotification(MessageFactory.build(null, listPaths, OperationType.MOVE, false));
            }
        }
        return IReason;
    }

    /**
     * Check permission for an operation on a path
     *
     * @param operation operation to check
     * @param listItem item(path) to check
     * @return true if permission for operation okay, false otherwise
     */
    private boolean checkPermission(final KOperationBase operation, final KPath listItem) {
        boolean permission = true;
        // Virtual paths ask the client for permission through a synchronous execute call; system
        // paths are allowed here and left to the file operations.
        if (true == (listItem instanceof VirtualPath)) {
            //virtual item: permission check request
            KMessageStatus request = (KMessageStatus) fileClient.execute(5001, new OperationRequest(operation, listItem, false));
            permission = request.isSucceed();
        } else if (false == listItem instanceof SystemPath) {
            //wrong items
            DebugLog.log("Incorrect instance of path!" + listItem, DebugLog.Level.ERROR, true);
            permission = false;
        }
        return permission;
    }

    private void sendNotification(final Message data) {
        // Command 5101 carries notifications to the client.
        fileClient.execute(5101, data);
    }

    public static final Vector listFiles(final SystemPath path, final int mask) {
        File file = path.getFile();
        // Null means the directory could not be listed, and the caller gets null rather than an
        // empty vector.
        File results[] = FileOperations.listFiles(file, FileOperations.LIST_ALL);
        if (null != results) {
            Vector items = new Vector();

            for (int i = 0; i < results.length; i++) {
                PersistentFile kfsFile = null;
                try {
                    final PersistentFile systemFile = new PersistentFile(results[i]);
                    // A file is kept only when its path has every bit of mask that hasAttribute
                    // checks.
                    if (systemFile.getPathSystem().hasAttribute(mask)) {
                        kfsFile = systemFile;
                    }

                    if (null != kfsFile) {
                        items.add(kfsFile);
                    }
                } catch (SecurityException sex) {
                    // no access to this file, skip it
                } catch (Exception e) {
                    DebugLog.logException(e, DebugLog.Level.WARNING);
                }
            }
            return items;
        }
        return null;
    }

    /**
     * Copies every non-null element, in the order of the input.
     */
    public static PersistentFile[] filterNonNull(final PersistentFile[] listStore) {
        Vector out = new Vector();

        for (int i = 0; i < listStore.length; i++) {
            if (null != listStore[i]) {
                out.add(listStore[i]);
            }
        }

        PersistentFile[] list = new PersistentFile[out.size()];
        for (int index = 0, count = 0; index < out.size(); index++) {
            list[count++] = (PersistentFile) out.elementAt(index);
        }

        out.clear();
        return list;
    }
}
