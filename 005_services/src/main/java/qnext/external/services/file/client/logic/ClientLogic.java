/*
 * Client-side logic driven by integer commands sent to its inner handler, with outgoing messages
 * going through the transmitter. A permission list (command 5000) fills the shared permission
 * manager and a lazily created cache manager. A browse (command 2) is then either answered from
 * that cache, checked against the permissions, or passed to the transmitter. Update responses
 * (commands 5002 and 5102) keep the cache current. Call setTransferSink and init before sending
 * commands that send messages or check browses, because those paths use the transmitter and the
 * stored callback.
 */
package qnext.external.services.file.client.logic;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import qnext.external.services.file.common.config.Config;
import qnext.external.services.file.common.transport.Channel;
import qnext.external.services.file.common.transport.Transmitter;
import qnext.external.services.file.common.data.message.BaseMessage;
import qnext.external.services.file.common.data.message.CommandPacket;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.MessageFactory;
import qnext.external.services.file.common.data.message.OperationCallback;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.message.PathMessage;
import qnext.external.services.file.common.data.message.ResponseMessage;
import qnext.external.services.file.common.data.message.SearchRequest;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.permission.PermissionManager;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.file.common.operation.OperationRequest;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.collection.CollectionUtil;
import qnext.external.services.lib.external.util.lifecycle.ListStateListener;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.logging.DebugLog;

public class ClientLogic implements ListStateListener
{
    /**
     * Other components drive this class only through this handler's execute, reached via
     * getCommandHandler.
     */
    private LogicCommandHandler commandHandler;
    /**
     * Set by init. When a browse is answered locally or refused, it receives command 2 with the
     * operation callback.
     */
    private CommandHandler callback;
    private Channel channel;
    
    /**
     * Outgoing side for every message this class sends. It is used by commands 0, 1, 5004 and 5101
     * and by browses that pass the check.
     */
    private Transmitter transferSink;
    /**
     * These five collections are created in the constructor and emptied by dispose.
     */
    private Vector pendingFiles;
    private java.util.Hashtable pendingTables;
    private java.util.Hashtable pendingMaps;
    private ArrayList resultsList;
    private ArrayList eventsList;

    /**
     * Filled by command 5000 and read by browse checks and command 5001. getPermissions hands out
     * this same instance, and the cache manager is built with it.
     */
    private PermissionManager permissions = new PermissionManager(true);

    /**
     * Stays null until the first permission list arrives. Until then command 5003 returns null,
     * and unfiltered browses skip the cache and are sent on.
     */
    private CacheManager cacheManager;
    
    public ClientLogic()
    {
        commandHandler = new LogicCommandHandler();
        pendingFiles = new Vector();
        pendingTables = new java.util.Hashtable();
        pendingMaps = new java.util.Hashtable();
        resultsList = new ArrayList();
        eventsList = new ArrayList();
    }

    public void setTransferSink(Transmitter transferSink) {
        this.transferSink = transferSink;
    }

    public CommandHandler getCommandHandler() {
        return commandHandler;
    }

    public PermissionManager getPermissions() {
        return permissions;
    }

    /**
     * Only callback and channel are kept. Later browse checks report back through callback.
     */
    public void init(CommandHandler callback, Channel channel, TransferCallback transferCallback)
    {
        this.callback = callback;
        this.channel = channel;
    }

    /**
     * Only empties the collections. Permissions and the cache manager keep their contents, so a
     * later permission list adds to the same state.
     */
    public void dispose() {
        CollectionUtil.clear(pendingFiles);
        CollectionUtil.clear(pendingTables);
        CollectionUtil.clear(pendingMaps);
        CollectionUtil.clear(resultsList);
        CollectionUtil.clear(eventsList);
    }

    /**
     * Registers the root resource, then every resource of the list under the list's own path, and
     * finally hands the whole list to the cache manager. Input that is null or not a list resource
     * is only logged, and only when error logging is on. The cache manager is still created in
     * that case.
     */
    private void applyPermissionList(Object obj)
    {
        if (null == cacheManager) {
            cacheManager = new CacheManager(null, permissions);
        }
        
        if (null != obj && obj instanceof KFSListResource)
        {
            KFSListResource listRes = (KFSListResource)obj;
            VirtualPath destPath = listRes.getPathVirtual();
            
            if (null == destPath) {
                if (Config.LOG_ERRORS) {
                    DebugLog.log("Invalid permission path root", DebugLog.Level.WARNING, false);
                }
                
                // A list without a path is filed under the root, so its resources still get
                // permissions instead of being dropped.
                destPath = VirtualPath.ROOT;
            }
            
            // Repeated on every call, so the root permission is in place before any listed
            // resource is added.
            permissions.addResourcePermission(VirtualPath.ROOT, ResourceFactory.createRoot());
            
            // Each resource is filed under the list's path, not a path of its own. For a list at
            // /docs holding a.txt and b.txt, both are added under /docs.
            for (Enumeration enResources = listRes.getEnumResValues(); enResources.hasMoreElements();)
            {
                KFSResource res = (KFSResource)(enResources.nextElement());
                permissions.addResourcePermission(destPath, res);
            }
            
            // The same list also seeds the cache that unfiltered browses consult.
            cacheManager.addListResource(listRes);
        }
        else if (Config.LOG_ERRORS) {
            DebugLog.log("Invalid permission list: " + obj, DebugLog.Level.WARNING, false);
        }
    }

    /**
     * Decides whether a browse goes to the server. Here allowed means "send it on"; otherwise the
     * result held in the local callback is passed to this.callback with command 2. The message
     * must be a PathMessage, or the cast below throws ClassCastException.
     */
    private void checkPermission(BaseMessage baseMessage)
    {
        boolean allowed = true;
        VirtualPath path = baseMessage.getPath();
        // This local callback shadows the field of the same name. It gathers the cache or
        // permission result that may be reported back.
        OperationCallback callback = new OperationCallback(baseMessage.getCommand(), baseMessage.getPacketUID(), OperationType.BROWSE, path);
        
        PathMessage browseMessage = (PathMessage)baseMessage;
        
        // Unfiltered browses go through the cache, filtered ones (searches) and refreshes go
        // through the permission manager, since the cache holds plain listings only.
        if (browseMessage.getFilter() == null
                && false == (browseMessage instanceof SearchRequest && 1 == ((SearchRequest) browseMessage).getFlags()))
        {
            // With no cache manager yet, allowed stays true and the browse is sent unchecked.
            if (null != cacheManager) {
                cacheManager.browseCache(OperationType.BROWSE, baseMessage.getPath(), browseMessage.getTargetPath(), callback);
                
                // A cache hit is answered locally, so the request is not sent and the cached
                // result goes back through command 2.
                if (callback.isSuccess()) {
                    allowed = false;
                }
                else {
                    int fail = callback.getStatus().getReason();
                    
                    // Only failure reasons 103 and 9 send the request on. For example, reason 103
                    // gives allowed = true and the message is sent. Any other reason is logged and
                    // reported back as a failure.
                    if ((103 == fail) || (9 == fail)) {
                        allowed = true;
                    }
                    else {
                        DebugLog.log("Client cache browse failed: path=" + path + "; result=" + callback.getStatus(), DebugLog.Level.ERROR, false);
                        allowed = false;
                    }
                }
            }
            else if (Config.LOG_ERRORS) {
                DebugLog.log("Client DS is not init!", DebugLog.Level.WARNING, false);
            }
        }
        else {
            // Filtered browses and searches with flag 1 depend only on the permission check.
            // Success sends the message; a refusal returns the failed callback through command 2.
            permissions.checkAccess(OperationType.BROWSE, path, callback);
            allowed = callback.isSuccess();
        }

        if (true == allowed) {
            transferSink.send(baseMessage);
        }
        else {
            this.callback.execute(2, callback);
        }
    }
    
    /**
     * Applies a server update to the cache according to the operation in the callback's status.
     * Failed updates are dropped after optional logging, and data of the wrong type is logged and
     * skipped.
     */
    private void handleUpdateResponse(OperationCallback callback)
    {
        try {
            // A null callback is logged and ignored, so the text logged here always reads null.
            if (null == callback) {
                DebugLog.log("Invalid update response: " + callback, DebugLog.Level.ERROR, false);
                return;
            }
            
            Object res = callback.getData();
            KOperationBase resultUpdType = callback.getStatus().getOperation();
            KPath path = callback.getStatus().getPath();
            
            // Failed responses never touch the cache. The warning appears only when error logging
            // is on.
            if (false == callback.isSuccess()) {
                if (Config.LOG_ERRORS) {
                    DebugLog.log("Received responce failed: oper=" + resultUpdType + "; reason=" + callback.getStatus().getReason() + "; path=" + path, DebugLog.Level.WARNING, false);
                }
                return;
            }
            
            if (resultUpdType.equals(OperationType.BROWSE)) {
                // A browse result carrying a listing is merged into the cache.
                if ((res instanceof KFSListResource)) {
                    KFSListResource list = (KFSListResource)res;
                    
                    cacheManager.addListResource(list);
                }
                else if (res instanceof Integer) {
                    if (Config.LOG_INFO) {    
                        DebugLog.print(Config.TAG_LOGIC, "<- Client receive end of search: " + ((Integer)res).intValue());
                    }
                }
                else {
                    DebugLog.log("Invalid update data: " + res, DebugLog.Level.WARNING, false);
                }
            }
            else if (resultUpdType.equals(OperationType.DELETE)) {
                // A delete with a null path is ignored without logging. A path that is not virtual
                // is logged, and the cache is left alone.
                if (null != path) {
                    if (path instanceof VirtualPath){
                        cacheManager.updateEntry(resultUpdType, (VirtualPath)path, null);
                    }
                    else {
                        DebugLog.log("Invalid virtual path on client DS delet: " + path, DebugLog.Level.WARNING, true);
                    }
                }
            }
            else if (resultUpdType.equals(OperationType.ADD) || resultUpdType.equals(OperationType.UPDATE)) {
                // Add and update both need a resource and a virtual path. If either is missing,
                // the change is logged and not applied.
                if ((res instanceof KFSResource) && path instanceof VirtualPath) {
                    cacheManager.updateEntry(resultUpdType, (VirtualPath)path, (KFSResource)res);
                }
                else {
                    DebugLog.log("Invalid update resource:" + res + " or path:" + path, DebugLog.Level.ERROR, false);
                }
            }
            else {
                DebugLog.log("Invalid update operation: " + resultUpdType, DebugLog.Level.ERROR, false);
            }
        }
        catch(Throwable e) {
            DebugLog.logException(e, DebugLog.Level.ERROR);
        }
    }
    
    /**
     * Holds a file together with a name, with getters only.
     */
    class PersistentFileEntry
    {
        private PersistentFile file;
        private String name;
        
        public PersistentFileEntry(PersistentFile file, String name)
        {
            this.file = file;
            this.name = name;
        }
        
        public String getName() {
            return name;
        }
        
        public PersistentFile getFile() {
            return file;
        }
    }

    /**
     * Maps integer commands onto this class's actions.
     */
    private class LogicCommandHandler implements CommandHandler
    {
        /**
         * Returns null for every command except 5001, which returns the permission check result,
         * and 5003, which returns the cache manager.
         */
        public Object execute(int command, Object data)
        {
            Object retVal = null;
            
            switch (command)
            {
                case 0:
                    // Sends the init message straight away; nothing waits for its reply here.
                    KFSTransferData transfer = MessageFactory.createInit();
                    transferSink.send(transfer);
                    
                    if (Config.LOG_INFO) {
                        DebugLog.print(Config.TAG_LOGIC, "-> Client send CMD_INIT");
                    }
                    break;
                
                case 1:
                    ResponseMessage request = MessageFactory.createRequest(1);
                    transferSink.send(request);
                    break;

                case 2:
                    // Data that is not a BaseMessage sends nothing. It is logged only when error
                    // logging is on.
                    if (data instanceof BaseMessage) {
                        BaseMessage browseMessage = (BaseMessage)data;
                        checkPermission(browseMessage);
                    }
                    else if (Config.LOG_ERRORS) {
                        DebugLog.log("Invalid parameter in permission check", DebugLog.Level.WARNING, false);
                    }
                    break;

                case 5000:
                    applyPermissionList(data);
                    break;

                case 5001:
                    // Data must be an OperationRequest whose path is a VirtualPath; otherwise a
                    // ClassCastException is thrown. The check runs without a callback, and its
                    // result is returned to the caller.
                    OperationRequest reentrantRequest = (OperationRequest) data;
                    return permissions.checkPath(reentrantRequest.getOperation(), (VirtualPath) reentrantRequest.getPath(), null, reentrantRequest.isRecursive());
                
                case 5002:
                    // Commands 5002 and 5102 are handled the same way. Data that is not an
                    // OperationCallback is ignored without logging.
                    if (data instanceof OperationCallback){
                        handleUpdateResponse((OperationCallback)data);
                    }
                    break;
                    
                case 5003:
                    // Returns null until the first permission list has been applied.
                    return cacheManager;
                
                // Null data throws NullPointerException on unboxing, and data of another type
                // throws ClassCastException.
                case 5004:
                    // data must be a Long.
                    transferSink.send(MessageFactory.createLongRequest(((Long)data).longValue()));
                    break;
                                                
                case 5101:
                    // This check only logs. The cast below still runs, so data of another type
                    // throws ClassCastException.
                    if (Config.LOG_ERRORS && false == data instanceof CommandPacket) {
                        DebugLog.log("Invalid command packet to send: " + data, DebugLog.Level.ERROR, true);
                    }
                    
                    transferSink.send((CommandPacket)data);
                    break;
                    
                case 5102:
                    if (data instanceof OperationCallback){
                        handleUpdateResponse((OperationCallback)data);
                    }
                    break;
                    
                default:
                    // Unknown commands are only logged and return null.
                    if (Config.LOG_ERRORS) {
                        DebugLog.log("LogicCommands:executeCmd incorect command "+command, DebugLog.Level.WARNING, false);
                    }
                    break;
            }
            
            return retVal;
        }
    }
    
}
