/*
 * Connects a service to the peer node's file transfer layer and relays that layer's callbacks to
 * one TransferListener. init must run first: it picks the client or server peer node API, records
 * which side this is and keeps the FileTransferAPI. The transfer layer calls updateEvent and
 * confirmReceive on this object, which sendFile and registerFile pass in as the monitor. Updates
 * are wrapped in FileTransferInfo and delivered on the Swing event thread. Registered file paths
 * are kept in a list so that finished receives, unregisterFile and unregisterAll can release them.
 */
package qnext.external.services.common.network.filetransfer;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.SwingUtilities;

import qnext.client.implement.PeerNodeAPI;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.external.util.path.FilePath;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.peernode.transfer.FileEvent;
import qnext.peernode.transfer.FileTransferAPI;
import qnext.services.api.ClientAPI;
import qnext.services.api.CommonAPI;
import qnext.services.api.ServiceAPI;

/**
 * Wraps the peer node file transfer API and forwards its events to a listener.
 */
public class KFileTransfer implements FileTransferAPI.FileTransferMonitor {

    /**
     * Replace modes that callers pass as the type argument of sendFileAbsolute, which forwards it
     * unchanged to the transfer API.
     */
    public static final int QUERY_REPLACE = 0;
    public static final int AUTO_REPLACE = 1;

    /**
     * Read once at class load from a debug property, default false. When it is set, API calls run
     * checkThread.
     */
    private final static boolean validateThread
            = Debug.getBooleanProperty("FileTransferValidateThread", false);

    /**
     * Package-visible so that FileTransferInfo traces under the same switch.
     */
    static final boolean toTRACE = Debug.getBooleanProperty("FileTransfer", false);

    /**
     * Full path strings passed to registerFile, kept for later unregistering. Access is guarded by
     * the list's own monitor. Duplicates are allowed, and each removal drops only one occurrence.
     */
    private final LinkedList registeredFiles = new LinkedList();
    /**
     * Serializes updateEvent calls. A separate confirmLock keeps confirmations from waiting behind
     * updates.
     */
    private final Object eventLock = new Object();
    private final Object confirmLock = new Object();
    /**
     * Stays null until init finds a peer node object that implements FileTransferAPI.
     */
    private FileTransferAPI transferApi;
    private TransferListener listener;
    /**
     * Set by init even when no transfer API is found. It stays false before init.
     */
    private boolean serverSide;

    //////  Constructors  ///////////////////////////////////////////////////////

    public KFileTransfer() {
    }

    //////  Class imlementation  ////////////////////////////////////////////////

    // ------------------------------------------------------------------------
    //                           FileTransferMonitor
    // ------------------------------------------------------------------------
    public void updateEvent(FileEvent event, boolean added) {
        // Holding the lock keeps listener deliveries queued in the order the events arrived.
        synchronized (eventLock) {
            if (event != null) {
                // One wrapper is built per event and shared by both listener calls.
                final FileTransferInfo info = toFileInfo(event);
                if (toTRACE) {
                    trace("updateEvent: " + Debug.formatIdentity(event) + " " + info);
                }

                // Off the event thread, the listener call is queued with invokeLater, and any
                // exception it throws is only logged. On the event thread the listener is called
                // directly, and exceptions propagate to the transfer layer. The listener field is
                // read when the task runs, so a listener set in the meantime receives the call.
                if (false == SwingUtilities.isEventDispatchThread()) {
                    SwingUtilities.invokeLater( new Runnable() {
                        public void run() {
                            try {
                                if ( listener != null ) {
                                    listener.onUpdate( info, added );
                                }
                            }
                            catch( Throwable err ) {
                                Debug.logException( err, Debug.ErrorLevel.WARNING );
                            }
                        }
                    } );
                }
                else if ( listener != null ) {
                    listener.onUpdate( info, added );
                }
                // invokeLater runs tasks in order, so the listener always sees the final onUpdate
                // before onFinished. The registration is released on the calling thread, before
                // the queued onFinished runs.
                if (info.isFinal()) {
                    // unregister file if recipient
                    if (!info.isSender()) {
                        // Only a receiver registered the path. The file a sender sends was never
                        // added to the list.
                        removeRegistered(event.getReceivePath());
                    }

                    if (false == SwingUtilities.isEventDispatchThread()) {
                        SwingUtilities.invokeLater( new Runnable() {
                            public void run() {
                                try {
                                    if ( listener != null ) {
                                        listener.onFinished( info );
                                    }
                                }
                                catch( Throwable err ) {
                                    Debug.logException( err, Debug.ErrorLevel.WARNING );
                                }
                            }
                        } );
                    }
                    else if ( listener != null ) {
                        listener.onFinished( info );
                    }

                }
            }
        }
    }

    /**
     * Runs on the caller's thread, not the event thread. The answer defaults to true when there is
     * no listener. If confirmFile throws, the assignment is skipped, so the receive is still
     * accepted.
     */
    public boolean confirmReceive(FileEvent event) {
        boolean result;
        synchronized (confirmLock) {
            boolean confirm = true;
            if (listener != null) {
                try {
                    final FileTransferInfo info = toFileInfo(event);
                    confirm = listener.confirmFile( info);
                    if (toTRACE) {
                        trace("confirmFileReceive: " + Debug.formatIdentity(event) +
                            " " + info
                            + " returns ");
                    }
                }
                catch( Throwable err ) {
                    Debug.logException(err, Debug.ErrorLevel.WARNING );
                }
            }
            result = confirm;
        }
        return result;
    }

    /**
     * Returns true only when the node is found and implements FileTransferAPI. A CommonAPI that is
     * neither ClientAPI nor ServiceAPI leaves node null, and the method returns false. Exceptions
     * are logged and also give false.
     */
    public boolean init( CommonAPI kapi ) {
        boolean result = false;
        try {
            PeerNodeAPI node = null;
            if( kapi instanceof ClientAPI ) {
                ClientAPI client = ( (ClientAPI) kapi );
                node = client.accessPeerNodeAPI( "File Transfer" );
                serverSide = false;
            }
            else if ( kapi instanceof ServiceAPI ) {
                ServiceAPI service = ( (ServiceAPI) kapi );
                node = service.accessPeerNodeAPI( "File Transfer" );
                serverSide = true;
            }
            // The check goes through Object so the compiler accepts it whatever PeerNodeAPI's
            // declared type is. At run time the node must implement FileTransferAPI.
            if ( (Object) node instanceof FileTransferAPI ) {
                transferApi = (FileTransferAPI) (Object) node;
                result = true;
            }
        }
        catch( Exception err ) {
            Debug.logException( err );
        }
        return result;
    }

    /**
    * Indicates whether this is server-side file transfer or client-side.
    * Before FileTransfer is inited, return false;
    */
    public boolean isServerSide() {
        return serverSide;
    }

    /**
     * No lock is taken. updateEvent and confirmReceive read this field on other threads.
     */
    public void setFileListener( TransferListener listener ) {
        this.listener = listener;
    }

    /**
     * Sends a single file to the destination path.
     * @param type replace mode passed to the transfer API
     * @return true if the transfer request was started successfully
     */
    public boolean sendFileAbsolute( int uid, KPath source, KPath destination,
        int type )
    {
        boolean result = false;

        if( true == toTRACE )
            trace("sendFileAbsolute: " + source + "; dest: " + destination);

        // Without a successful init, nothing is sent and the method returns false.
        if ( transferApi != null ) {
            if( true == validateThread ) checkThread();

          // The source's parent becomes the virtual path. A source with no parent, whose parent
          // name is empty, is sent relative to the root.
          String virtualPath = source.getParentName();

          if( virtualPath.length() == 0 )
            virtualPath = KPath.getRoot();

          // Make sure the destination path ends with a separator
          destination.ensureEndsWithSeparator();

          result = transferApi.sendFile( uid, source.getFullName(),
              virtualPath, destination.getFullName(), this, true, type );
        }

        return result;
    }

    /**
     * Invokes registerFile on the API and saves the registered file
   * for a later unregister.
     */
    public void registerFile( KPath path ) {
        // Before init this does nothing, so the path is not recorded either.
        if (transferApi != null) {
            transferApi.registerFile( path.getFullName(), this );
            synchronized( registeredFiles ) {
         if( true == toTRACE ) trace("Register file: " + path.getFullName());
              // The full name is recorded so that removeRegistered and unregisterAll can release
              // it by the same string.
              registeredFiles.add( path.getFullName() );
            }
        }
    }

    /**
     * The path is dropped from the list even if the transfer API is missing.
     */
    public void unregisterFile( KPath path ) {
        removeRegistered( path.getFullName() );
    }

    /**
     * Returns null if init has not succeeded or no matching event exists. Each call builds a new
     * wrapper.
     */
    public FileTransferInfo findAbsoluteEvent( int uid, KPath fullPath,
        boolean onlyActive ) {
        FileTransferInfo info = null;
        if ( transferApi != null ) {
            if( true == validateThread ) checkThread();
            FileEvent event = transferApi.findAbsoluteEvent( uid, fullPath.getFullName(), onlyActive );
            if ( event != null ) {
                info = toFileInfo( event );
            }
        }
        return info;
    }

    /**
     * Adds a tag name for the specified path
     */
    public void addTagName( int uid, String tagName, FilePath path ) {
        // Maps the tag name to the absolute path for this uid. Requires a successful init, since
        // transferApi is used directly.
        String absPath = path.getFullName();

        if( true == toTRACE ) trace("addTagName: " + absPath + " -> " + tagName);

        if( true == validateThread )  checkThread();
        transferApi.addVirtual( uid, tagName, absPath );
    }

    /**
     * Removes a tag name for this user
     */
    public void removeTagName( int uid, String tagName ) {
        if( true == toTRACE ) trace("removeTagName: " + tagName);

        // Requires a successful init, since transferApi is used directly.
        if( true == validateThread )  checkThread();
        transferApi.removeVirtual( uid, tagName );
    }

    /**
     * Obtains the reference (virtual) path for this node
     */
    public FilePath getSystemPathFromTag( int uid, KPath path )
    {
        // The root name is the tag, and the remainder of the full name is appended under the
        // folder mapped to that tag. For example, a full name docs/a.txt with root docs has its
        // 4-character root cut off, leaving /a.txt as the child.
        String tagRoot = path.getRootName();
        String fullPath = path.getFullName();
        FilePath filePath = null;

        try {
          if( true == validateThread )
                checkThread();

            String virtualRoot = transferApi.getVirtual( uid, tagRoot );
            if( null != virtualRoot )
            {
                filePath = new FilePath( virtualRoot );
                filePath.addChild( fullPath.substring( tagRoot.length() ) );
            }
            else{
                Debug.printMessage( "Can't find virtual path from FTAPI, it is allready removed : " + path,
                Debug.ErrorLevel.VERBOSE, false);

            }
        } catch( Throwable e ) {
            e.printStackTrace();
      }

        if( true == toTRACE )
            trace("getSystemPathFromTag: " + uid + ": '" + path +
        "' -> '" + filePath + '\'' );

        return filePath;
    }

    /**
     * Check if exists virtual path.
     */
    public boolean isExistVirtualPath( int uid, KPath path ) {

        // Only the root tag is looked up, so the rest of the path is not checked. A missing
        // mapping or any exception gives false.
        String tagRoot = path.getRootName();
        try {
            if( true == validateThread )
                checkThread();

            String virtualRoot = transferApi.getVirtual( uid, tagRoot );
            if( null == virtualRoot )
                return false;
            else
                return true;
        } catch( Throwable e ) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Passed straight to the API. Requires a successful init.
     */
    public void confirmView( File file ) {
        if( true == validateThread ) checkThread();
        transferApi.confirmView( file );
    }

    ////  Utilities  ///////////////////////////////////////////////////////////

    private FileTransferInfo toFileInfo(FileEvent event) {
        return new FileTransferInfo(event);
    }

    private void trace( String message ) {
        if( toTRACE ) {
            Debug.printLn("FTAPI " + sideName() + " " + message);
        }
    }

    /**
     * Does nothing unless tracing is on. Lists the paths still registered, for example at
     * shutdown.
     */
    public void dumpRegisteredFiles() {
        if( toTRACE ) {
            synchronized (registeredFiles) {
                if (registeredFiles.size() > 0) {
                    Debug.printLn("==================== " + sideName() + " - " +
                        "dumpRegisteredFiles() ====================");
                    Debug.printLn("!!! There are " + registeredFiles.size() +
                        " unregistered files left:");
                    for (
                    Iterator iter = registeredFiles.iterator(); iter.hasNext(); ) {
                        String file = (String) iter.next();
                        Debug.printLn("   " + file);
                    }
                    Debug.printLn("========================== dumpRegisteredFiles()" +
                        " =======================");
                }
                else {
                    Debug.printLn("==================== " + sideName() + " - " +
                        "dumpRegisteredFiles() - NO ===============");
                }
            }
        }
    }

    /**
     * Each path is unregistered with the API and removed through the iterator while the lock is
     * held. Without an API the list is left unchanged.
     */
    public void unregisterAll() {
        if ( transferApi != null ) {
            synchronized( registeredFiles ) {
                for ( Iterator iter = registeredFiles.iterator(); iter.hasNext(); ) {
                    String file = (String) iter.next();
                    transferApi.unregisterFile( file );
                    iter.remove();
                    if( toTRACE ) {
                        trace( "Removing on close: " + file );
                    }
                }
            }
        }
    }

    /**
     * Shared by the final-event path in updateEvent and by unregisterFile. The API call is made
     * outside the list lock.
     */
    private void removeRegistered( String file ) {
        if (transferApi != null) {
            transferApi.unregisterFile( file );
        }
        synchronized( registeredFiles ) {
            if (true == toTRACE) trace("Unregister file: " + file);
            registeredFiles.remove( file );
        }
    }

    private String sideName() {
        return isServerSide() ? "Server" : "Client";
    }

    /**
     * Only the client side must use the event thread, and server-side calls are not checked. A
     * violation is only logged and the call still proceeds.
     */
    private final void checkThread() {
        if( true == validateThread ) {
            if(  ( false == serverSide ) &&
                ( false == SwingUtilities.isEventDispatchThread() ) ) {
                Debug.printMessage( "Not event dispatch thread in FTAPI. Possible deadlock!",
                Debug.ErrorLevel.INFO, true );
            }
        }
    }
    /**
     * The interface of a file transfer listener which can be added to a
     * KFileTrasnfer object.
     */
    static public interface TransferListener {
        /**
         * Called for every non-null event, usually on the Swing event thread.
         */
        public void onUpdate( FileTransferInfo info, boolean added );

        /**
         * Called after onUpdate for each event whose status is final.
         */
        public void onFinished( FileTransferInfo info );

        /**
         * Called synchronously from confirmReceive. The return value becomes confirmReceive's
         * answer.
         */
        public boolean confirmFile( FileTransferInfo info );

    }

}
