/*
 * Tracks file transfers into a local target directory and mirrors their progress in a
 * FileTransferDialog table. A caller sets a destination with setTargetDirectory or
 * chooseDirectory, and each addTransfer call opens a DataSession that requests a path under the
 * current tag. Queued results are drained on the event dispatch thread by processTransfer, which
 * resolves overwrite conflicts, registers the item, and then starts or closes the session.
 * Progress events from KFileTransfer arrive through onUpdate, are queued, and are applied to the
 * dialog model on the event dispatch thread. Items live in pendingTransfers keyed by local path,
 * and each table row carries that path, which is how row ids are mapped back to items.
 */
package qnext.external.services.common.gui;

import com.qnext.common.dialog.base.AbstractShowable;
import com.qnext.common.dialog.base.BasicSkinDialog;
import com.qnext.common.dialog.base.IHideListener;
import com.qnext.common.dialog.choosers.folder.FolderChooserDialog;
import com.qnext.common.dialog.overwrite.OverwriteDlg;
import com.qnext.common.dialog.overwrite.OverwriteItemFile;
import com.qnext.common.dialog.overwrite.OverwriteItemFileUnknown;
import com.qnext.skin.SkinException;
import com.qnext.skin.SkinWindow;

import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.core.context.AppContext;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.dispatch.DataSession;
import qnext.external.services.common.gui.filetransferdialog.FileTransferDialog;
import qnext.external.services.common.gui.filetransferdialog.FileTransferListener;
import qnext.external.services.common.gui.filetransferdialog.item.TransferState;
import qnext.external.services.common.gui.filetransferdialog.model.FileTransferRow;
import qnext.external.services.common.gui.filetransferdialog.model.values.TransferSpeedRow;
import qnext.external.services.common.gui.filetransferdialog.model.values.TransferStatusRow;
import qnext.external.services.common.gui.filetransferdialog.skin.FileTransferDialogLayout;
import qnext.external.services.common.gui.skin.SkinKeys;
import qnext.external.services.common.gui.table.model.TableException;
import qnext.external.services.common.gui.table.values.IconTextValue;
import qnext.external.services.common.gui.table.values.LabelValue;
import qnext.external.services.common.gui.table.values.SizeValue;
import qnext.external.services.common.network.filetransfer.FileTransferInfo;
import qnext.external.services.common.network.filetransfer.KFileTransfer;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.lifecycle.Disposer;
import qnext.external.services.lib.external.util.path.FilePath;
import qnext.external.services.lib.framework.component.ClientSession;
import qnext.external.services.lib.framework.component.ConfigStore;
import qnext.external.services.lib.framework.component.ServiceRegistry;
import qnext.external.services.develop.logging.Debug;
import qnext.services.api.SkinAPI;

/**
 * Manages the file transfers shown in a FileTransferDialog.
 */
public class FileTransferManager implements FileTransferListener, KFileTransfer.TransferListener, Destroyable {
    // to be used for choosing folder
    private static File lastDirectory = FileSystemView.getFileSystemView().getDefaultDirectory();

    /**
     * Passed to Debug.printMessage as its enable flag when the file transfer service is missing.
     */
    private static final boolean enableDebug = false;
    private static final boolean enableTrace = false;
    /**
     * Class used as the registry key when the constructor looks up the KFileTransfer service.
     */
    private Class fileTransferClass = new KFileTransfer().getClass();

    protected KFileTransfer fileTransfer;
    protected AppContext appContext;
    protected FileTransferDialog transferDialog;
    /**
     * Registered transfer items keyed by their local FilePath; every access synchronizes on this
     * table, and lookups by row id go through the path stored in the dialog row.
     */
    protected final Hashtable pendingTransfers = new Hashtable();
    protected ConfigStore settings;
    protected ClientSession dataSource;
    /**
     * Index of the KBaseClient found in the registry, passed with each tag registered on the file
     * transfer service.
     */
    protected int clientId;

    /**
     * Destination directory for new transfers; addTransfer requests paths under it, and
     * setTargetDirectory or chooseDirectory replace it.
     */
    protected FilePath currentDirectory;
    /**
     * Tag of the current destination session, created by setTargetDirectory and passed with every
     * path request.
     */
    protected String tagName;

    // for tracking tag names
    private static final String tagPrefix = "DOVF";
    /**
     * Static, so tags keep counting across all managers in the process; each setTargetDirectory
     * call takes the next value.
     */
    private static int tagCounter;
    protected static String[] tagNames;

    // overwrite modes go here
    protected static int ASK_MODE = 0;
    /**
     * Results are negative so that overwriteMode can hold either ASK_MODE (0) or a remembered
     * result without the two clashing.
     */
    protected static int RESULT_CANCEL = -1;
    protected static int RESULT_SKIP = -2;
    protected static int RESULT_OVERWRITE = -3;
    protected static int RESULT_RENAME = -4;
    // default mode should the one for asking the user
    protected int overwriteMode = ASK_MODE;

    /**
     * This list is filled by metadata requests and processed asynchronously.
     */
    private final LinkedList pendingRequests = new LinkedList();
    /**
     * FileTransferInfo events waiting for processPendingEvents, guarded by this list's own
     * monitor.
     */
    private final LinkedList pendingNotifications = new LinkedList();


    /**
     * True from the moment flushTask is posted until it finishes, so at most one flush waits on
     * the event queue; it is read and written under the flushTask monitor.
     */
    private boolean runScheduled;
    /**
     * Drains pendingRequests on the event dispatch thread. run is synchronized on this Runnable,
     * the same monitor queueTransfer uses, so a request cannot be added while a flush iterates; it
     * waits, then sees runScheduled false and posts a new flush.
     */
    private final Runnable flushTask = new Runnable() {
        public synchronized void run() {
            for(Iterator i = pendingRequests.iterator(); i.hasNext(); ) {
                Object[] pair = (Object[]) i.next();
                DataSession ts = (DataSession) pair[0];
                FilePath dest = (FilePath) pair[1];
                try {
                    // Pairs are handled in order; a TableException is printed and the rest of the
                    // batch continues.
                    processTransfer(ts, dest);
                } catch(TableException e) {
                    e.printStackTrace();
                }
            }

            pendingRequests.clear();
            runScheduled = false;
        }
    };

    /**
     * Creates a new instance.
     */
    public FileTransferManager ( AppContext appContext ) {
        this.appContext = appContext;
        // ask for standard dialog
        FileTransferDialogLayout viewMgr = new FileTransferDialogLayout();
        viewMgr.setSkin(appContext.getSkinApi());
        try {
            transferDialog = new FileTransferDialog(viewMgr);
        } catch (SkinException e) {
            Debug.logException(e, Debug.ErrorLevel.WARNING);
        }
        // The dialog reports back to this manager through the FileTransferListener interface.
        transferDialog.jbInit(this, 2);
        // Empty path until a target directory is set.
        currentDirectory = new FilePath("");
        ServiceRegistry rgs = appContext.getServiceContainer().getRegistry();
        fileTransfer = (KFileTransfer)rgs.lookup(fileTransferClass);

        if ( null == fileTransfer ) {
            Debug.printMessage( "PSS: File transfer is not initialized!!!" +
                          "\nEnvironment:", Debug.ErrorLevel.INFO, enableDebug );
            rgs.printEnvironment();
        } // if

        // The KBaseClient index identifies this client when tags are registered with the file
        // transfer service.
        clientId = ((KBaseClient)rgs.lookup( KBaseClient.class)). getIndex();
        settings = appContext.getServiceContainer().getConfigStore();
        dataSource = appContext.getServiceContainer();
        // Registers for KFileTransfer updates, which arrive through onUpdate.
        fileTransfer.setFileListener(this);
    }


    /**
     * Builds a chooser parented to the skin's frame and opened at the last folder chosen through
     * any manager.
     */
    private static FolderChooserDialog createFolderChooser(AppContext appContext) {
       final SkinAPI skinAPI = appContext.getSkinApi();

       final FolderChooserDialog fcd = new FolderChooserDialog(skinAPI, SkinWindow.getSkinFrame(appContext.getSkinContext().getSkinPane()).getFrame(), null, false, false, false,
                    new File[] { lastDirectory }, false);
        fcd.setTitle( SkinKeys.getString( skinAPI, SkinKeys.FOLDER_CHOOSER_TITLE ));
        return fcd;
    }

    public static String chooseFolder(AppContext appContext) {
        final FolderChooserDialog fcd = createFolderChooser(appContext);
        fcd.show(0);

        // The result is read right after show(0) returns; an unconfirmed dialog yields null and
        // leaves lastDirectory unchanged.
        File folder = fcd.isConfirmed() ? fcd.getChooser().getSelectedFolder() : null;
        fcd.dispose();

        if ( folder == null) return null;
        // Remembered statically so the next chooser, from any instance, opens here.
        lastDirectory = folder;
        return folder.getPath();
    }

    public static void chooseFolderAsync(AppContext appContext, final ChosenFolderListener listener) {
        final FolderChooserDialog fcd = createFolderChooser(appContext);
        // The result is not read here; ChosenFolderListener.hidden delivers it when the dialog is
        // hidden.
        fcd.show(0, new BasicSkinDialog.AutoDisposeHideListener(listener));
    }

    /**
     * Shows directory chooser dialog.
     */
    public FilePath chooseDirectory() {
        String dirName = chooseFolder(appContext);
        // On cancel null is returned and the previous currentDirectory is kept.
        if ( dirName != null ) {
            currentDirectory = new FilePath( dirName, true);
            return currentDirectory;
        } // if

        return null;
    } // chooseDirectory()


    /**
      * Sets the destination directory onto which the files coming from
      * server will be stored.
      */
     public void setTargetDirectory(FilePath targetDir) {
         currentDirectory = targetDir;
         currentDirectory.ensureEndsWithSeparator();
         // A new destination starts a new session, so any remembered overwrite choice is dropped
         // and the user is asked again.
         overwriteMode = FileTransferManager.ASK_MODE;
         // generate session parent directory name
         tagName = "%%" + "DOVF" + tagCounter + "%%";
         // With tagCounter at 3 the tag is %%DOVF3%% and the counter moves on to 4.
         tagCounter++;
         // The tag is tied to the target directory on the file transfer service for this client.
         fileTransfer.addTagName( clientId, tagName, targetDir);
     }

    /**
     * Displays the dialog window.
     */
    public void showDialog() {
        transferDialog.setVisible(true);
        // Opening the dialog also resets the remembered overwrite choice.
        overwriteMode = ASK_MODE;
    } // showDialog()

    public void addTransfer(Duid selectedRow, int transferId) {
        // One DataSession per call, given this manager, the row id, the config store and the
        // service container as parent.
        DataSession ts = new DataSession (this, selectedRow);
        ts.setConfigStore(settings);
        ts.setParent(dataSource);
        
        ts.openSession();
        
        // Asks for a path under the current tag and directory; until setTargetDirectory has run,
        // tagName is still null.
        ts.requestPath(tagName, currentDirectory);
    } // addTransfer()  


    /**
     * Queues the request; the queue is processed later on the
     * event dispatch thread.
     */
    public void queueTransfer( DataSession session, FilePath destinationPath ) {
    	// Shares the flushTask monitor with the flush itself, so a request added during a flush
    	// waits until that flush has cleared the list.
    	synchronized(flushTask) {
    		pendingRequests.add(new Object[] { session, destinationPath });
	
	    // put our flush runnable on the dispatcher's queue.
	        if(false == runScheduled) {
	            runScheduled = true;
	            SwingUtilities.invokeLater(flushTask);
	        }
    	}
    }

    /**
     * Runs from flushTask on the event dispatch thread and may open the overwrite dialog through
     * resolveOverwrite.
     */
    public void processTransfer( DataSession session, FilePath destinationPath) throws TableException {
        Duid selectedRow = session.getDuid();
        FileTransferItem item = new FileTransferItem( selectedRow, session, destinationPath);
        // the path is ready, with the name attached to it
        // let's check with user whether to overwrite if exist
        StringBuffer newName = new StringBuffer(0);
        // This local overwriteMode shadows the field; the remembered choice lives in the field and
        // is applied inside resolveOverwrite. The session's last size and date describe the
        // incoming file, and a rename answer is written into newName.
        int overwriteMode = resolveOverwrite( destinationPath, newName, session.getLastSize(), session.getLastDate());

        // a finished duplicate is removed, an active one blocks this transfer
        boolean addThis = true;
        // A match means an item with the same row Duid is already in pendingTransfers.
        FileTransferItem blockingTransfer = findSimilarTransfer( item);
        if(null != blockingTransfer) {
            if(true == blockingTransfer.isDone()) {
                removeTransfer(blockingTransfer);
            }
            else {
                addThis = false;
            }
        }

        // A cancel answer, a remembered cancel or a still active duplicate all end with the
        // session closed in the else branch.
        if(true == addThis && overwriteMode != RESULT_CANCEL) {
            // adjust modes if needed
            if(overwriteMode == RESULT_RENAME) {
                // Rename registers nothing yet: the session is asked again with the renamed path's
                // parent directory under the same tag, and processing of this request ends here.
                destinationPath = new FilePath(newName.toString());
                item.localPath = destinationPath; // notify the TransferItem
                session.requestPath(tagName, destinationPath.getParent());
                overwriteMode = RESULT_OVERWRITE;
                return;
            }
            
            // 3. Add it to our transfer dialog
            registerTransfer(item);
            // A registered item then either starts fetching (overwrite selects all in the
            // session), is marked -102 (skip), or for any other result is marked 10 and its
            // session closed.
            if ( RESULT_OVERWRITE == overwriteMode ) {
                session.selectAll();
            }
            else if ( RESULT_SKIP == overwriteMode )
            {
                // A skipped item stays registered with its row showing -102, and its session is
                // left open.
                item.status = -102;
                transferDialog.getModel().setFileProgressStatus(selectedRow.longValue(), -102);
            } // if
            else {
                item.status = 10;
                transferDialog.getModel().setFileProgressStatus(selectedRow.longValue(), 10 );
                // close this transfer
                session.closeSession();
                return;
            } // if
        } // if
        else {
            session.closeSession();
        }
    } // processTransfer()


    /**
     * Receives transfer events.
     * @param info Transfer information.
     */
    public void onUpdate( FileTransferInfo info, boolean processNow) {
        // processNow is not consulted; every update goes through the queue.
        dispatchEvent( info);
    }


    /**
     * Queues the event and schedules its processing on the event dispatch thread.
     */
    private final void dispatchEvent(FileTransferInfo info) {
        // Status 10 is only logged at verbose level here and is still queued like any other event.
        if(info.getStatus() == 10) {
            Debug.printMessage("Receive failed event: " + info, Debug.ErrorLevel.VERBOSE, false);
        }
        // Once destroy has begun, new events are dropped before queueing.
        if(state == 1) {
            return;
        }

        synchronized(pendingNotifications) {
            pendingNotifications.addLast(info);
        }


        try {
            // One Runnable is posted per event, but each drains the whole queue, so later ones
            // often find it empty and return at once.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        processPendingEvents();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes events one at a time under the queue lock and applies each under this manager's lock,
     * so producers can keep queueing while the model is updated.
     */
    private void processPendingEvents() {
        FileTransferInfo info;
        while(true) {
            info = null;
            synchronized(pendingNotifications) {
                if(0 == pendingNotifications.size()) {
                    break;
                }
                info = (FileTransferInfo) pendingNotifications.removeFirst();
            }

            synchronized(this) {
                if(null == transferDialog) {
                    // destroy was called, avoid further processing
                    break;
                }
                FilePath filePath = info.getFilePath();
                int code = info.getStatus();
                final int renameErrCode = info.getReason();

                // Events are matched to items by local file path, the key of pendingTransfers.
                FileTransferItem item = findTransfer( filePath);

                if ( null != item) {
                    long id = item.getTransferId().longValue(); // just a convenience
                    switch ( code ) {
                        case 4:
                        case 5: {
                            // Percent becomes a fraction, so 45 is passed as 0.45 together with
                            // the code and the bytes per second.
                            transferDialog.getModel().updateFileProgress(id, info.getPercent() / 100.0,
                                code, info.getBps());
                            break;
                        }
                        case 6: {
                            transferDialog.getModel().setFileProgressStatus( id, 6 );
                            break;
                        }
                        case 10: {
                            // Reason 3 shows -102 in the row, while item.status below is still set
                            // to 10.
                            if(renameErrCode == 3) {
                                if ( null != item ) {
                                    transferDialog.getModel().setFileProgressStatus(id, -102 );
                                }
                                break;
                            }
                            transferDialog.getModel().setFileProgressStatus(id,
                                10 );

                            break;
                        }
                        case 11: {
                            transferDialog.getModel().updateFileProgress(id, info.getPercent() / 100.0,
                                11, info.getBps());
                            break;
                        }
                        case 12:{
                            transferDialog.getModel().setFileProgressStatus(id,
                                12 );
                            break;
                        }
                        default: {
                            transferDialog.getModel().setFileProgressStatus( id, code );
                            break;
                        }
                        } // switch()
                        // The dialog is told of a selection change after every matched event.
                        transferDialog.onSelectionChanged();

                        if ( null != item ) {
                            // The raw code is stored so that shareFiles and isDone see the latest
                            // status.
                            item.status = code;
                        }
                        continue; // we have done it for this event
                }

                Debug.printMessage( "Cannot find file info for: " + filePath, Debug.ErrorLevel.VERBOSE, false );
                // An event for an unknown path stops the drain; events behind it stay queued until
                // the next posted Runnable runs.
                break;
            }
        } // while()
    }

    private final void onFileChanged(int indicatorId, FilePath fileName) {
    }

    /**
     * Puts the entry into the pending transfers and adds it to the dialog's model.
     */
    private final void registerTransfer(FileTransferItem newEntry) throws TableException {
        // Called from processTransfer. The row id is the Duid value, and the row is built with the
        // local path as its last value; findTransferById later reads a FilePath back as the row's
        // user data to find the item.
        synchronized(pendingTransfers) {
            // 1. Insert it into pending transfers
            pendingTransfers.put(newEntry.localPath, newEntry);
            // 2. Create entry in the model.
            transferDialog.getModel().addRowWithId(newEntry.getTransferId().longValue(),
                new FileTransferRow(new IconTextValue(0, newEntry.localPath.getFullName()),
                new LabelValue("***"), new SizeValue(newEntry.transferTask.getLastSize()),
                new TransferSpeedRow(0), new TransferStatusRow(appContext.getSkinApi(), 0, -1), newEntry.localPath));
        }
    } // registerTransfer()


    private final void removeTransfer(FileTransferItem delItem) {
        synchronized(pendingTransfers) {
            // A missing map entry is only logged; the table row is still removed and the item
            // destroyed.
            FileTransferItem delResult = (FileTransferItem) pendingTransfers.remove(delItem.localPath);
            if(null == delResult)
                Debug.printMessage( "Cannot delete from file info queue: " +
                    delItem.localPath, Debug.ErrorLevel.INFO, true);
            transferDialog.getModel().removeRow(transferDialog.getModel().indexOfRowId(delItem.getTransferId().longValue()));
        }
        // Destroying the item also destroys its DataSession, outside the pendingTransfers lock.
        delItem.destroy();
    }

    public void onFinished( FileTransferInfo info ) {
    }


    /**
     * A file counts as confirmed only while its path is registered in pendingTransfers.
     */
    public boolean confirmFile ( FileTransferInfo info ) {
        // if the item is present in our map, then it is considered to be active!
        return ( null != findTransfer( info.getFilePath() ) );
    }

    /**
     * Removes the transfers with the given ids.
     */
    public void removeFiles( long[] duids, boolean halt) {
        // The lock is held across the whole loop; removeTransfer takes the same monitor again,
        // which Java allows for the same thread. halt is not read.
        synchronized(pendingTransfers){
	        for(int i = 0; i < duids.length; i++) {
	            FileTransferItem item = findTransferById(duids[i]);
	            // Ids without a stored item are skipped.
	            if ( null != item ) {
	                removeTransfer(item);;
	            }
	        }
        }
    } // removeFiles()


    public void downloadFiles(long[] ids) {
        for(int i = 0; i < ids.length; i++) {
        	FileTransferItem item = findTransferById(ids[i]);
            // No null check here, unlike shareFiles; an unknown id throws.
            item.transferTask.selectNone();
        }
    } // downloadFiles()

    public void shareFiles(long[] ids) {
        for(int i = 0; i < ids.length; i++) {
        	FileTransferItem item = findTransferById(ids[i]);
            // Only items whose last status code is 11 have their local file passed to confirmView.
            if ( null != item
                && item.status == 11)
                    fileTransfer.confirmView(item.localPath.getFile());
        }
    } // shareFiles()

    public void onDialogClosed() {
    } // onDialogClosed()

    /**
     * Linear scan using matches, which compares row Duids; the first hit is returned, otherwise
     * null.
     */
    protected FileTransferItem findSimilarTransfer(FileTransferItem searchItem) {
        FileTransferItem result = null;
        synchronized(pendingTransfers) {
            for(Enumeration i = pendingTransfers.elements(); i.hasMoreElements(); ) {
                FileTransferItem item = (FileTransferItem) i.nextElement();
                if(true == item.matches(searchItem)) {
                    result = item;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * No items gives false; two items that are both done give true; any item not done gives false.
     */
    public boolean allTransfersFinished() {
        boolean finished;
        synchronized(pendingTransfers) {
            Enumeration emls = pendingTransfers.elements();
            finished = emls.hasMoreElements(); // don't say yes before it does
            while(true == emls.hasMoreElements()) {
                FileTransferItem item = (FileTransferItem) emls.nextElement();
                finished = finished && item.isDone();
            }
        }
        return finished;
    }

    /**
     * Checks the file for existence and processes the result depending on current mode.
     * @param newName Will return the new name if mode result is rename.
     */
    protected int resolveOverwrite(FilePath finalPath, StringBuffer newName, long newSize, Date newDate) {
        // 1. check if file already exists
        File fPath = new File(finalPath.getFullName());
        // A file that does not exist needs no question and counts as overwrite.
        if(false == fPath.exists()) {
            return RESULT_OVERWRITE;
        }

        // 2. a remembered choice answers without asking
        if(overwriteMode != ASK_MODE) {
            return overwriteMode;
        }

        // Reached only with ASK_MODE set and a file already on disk.
        SkinAPI skinAPI = appContext.getSkinApi();
        // The incoming file is described by name, size and date; item1 below wraps the file
        // already on disk.
        OverwriteItemFileUnknown item2 = new OverwriteItemFileUnknown(skinAPI, finalPath.getFullName(), null,
            new Long(newSize), newDate);

        File newFile = new File(finalPath.getFullName());
        OverwriteItemFile item1 = new OverwriteItemFile(skinAPI, newFile);

        OverwriteDlg oDlg = new OverwriteDlg(skinAPI, transferDialog, item1, item2);

        oDlg.show(0);
        int answer = oDlg.getAnswerCode();
        // Answers 0 to 2 apply to this file only. 3 and 4 are also stored in the field, so later
        // files get the same result without a dialog. Any other code stores cancel, so later files
        // are closed unasked until setTargetDirectory or showDialog resets ASK_MODE.
        switch ( answer ) {
        case 0: {
            return RESULT_OVERWRITE;
        }
        case 1: {
            return RESULT_SKIP;
        }
        case 2: {
            // The new name is appended to the caller's buffer, which processTransfer turns into
            // the renamed path.
            newName.append(oDlg.getNewName());
            return RESULT_RENAME;
        }
        case 3: {
            return overwriteMode = RESULT_OVERWRITE;
        }
        case 4: {
            return overwriteMode = RESULT_SKIP;
        }
        // cancel the whole session
        default: {
            return overwriteMode = RESULT_CANCEL;
        }
        } // switch
    } // resolveOverwrite()

    // manager state: 0 - normal, 1 - destroying
    private volatile int state = 0;

    /**
     * Only the first call proceeds: it moves state from 0 to 1, which also makes dispatchEvent
     * drop new events.
     */
    public void destroy() {
        if(state == 0) {
            state = 1;
        }
        else {
            if(state == 1) {
                return;
            }
        }
        if(null == transferDialog) {
            return;
        }

        // Removing every id in the table destroys each item and its session before the dialog and
        // table are disposed.
        removeFiles( transferDialog.getModel().getAllIds(), true);
        Disposer.dispose(transferDialog);
        Disposer.dispose(pendingTransfers);

    }

    /**
     * Finds the item associated with the given transfer id.
     * @return Found transfer item or <b>null</b> if not found.
     */
    private final FileTransferItem findTransferById(long duid) {
        // The row's user data is taken as the item's local path and looked up in pendingTransfers,
        // giving null when no item is stored under it.
        return findTransfer( (FilePath) transferDialog.getModel().getUserDataById(duid) );
    }

    private final FileTransferItem findTransfer(FilePath forPath) {
        FileTransferItem item = null;
        synchronized(pendingTransfers) {
            item = (FileTransferItem) pendingTransfers.get(forPath);
        }
        return item;
    }


    /**
     * One transfer: its row Duid, its DataSession and its local destination, with status holding
     * the last code applied, starting at STATUS_PENDING.
     */
    protected static class FileTransferItem implements Destroyable {
        private Duid transferId;
        private DataSession transferTask;
        private FilePath localPath;
        private int status;

        public static final int STATUS_PENDING = 0;
        public static final int STATUS_RUNNING = 1;
        public static final int STATUS_FINISHED = 2;

        public FileTransferItem(Duid transferId, DataSession transferTask, FilePath localPath) {
            this.transferId = transferId;
            this.transferTask = transferTask;
            this.localPath = localPath;
            status = STATUS_PENDING;
        }

        /**
         * Returns true in case the other item has the same transfer id.
         */
        public boolean matches(FileTransferItem other) {
            // Two items match when their row Duids are equal, whatever their paths.
            return  this.transferId.equals(other.getTransferId());
        }

        public Duid getTransferId() { return transferId; }

        public boolean isDone() {
            // Delegates the check to TransferState.isActiveState with the stored code.
            return TransferState.isActiveState(status);
        }

        public void destroy() {
            transferId = null;
            localPath = null;
            // The session is destroyed along with the item, and the id and path read as null
            // afterwards.
            transferTask.destroy();
            transferTask = null;
        }

        public String toString() {
            return  "duid="+transferId + "; name=" + localPath + "; status=" + status;
        }
    }


    public abstract static class ChosenFolderListener implements IHideListener
    {
        /**
         * Called when the chooser hides; only a confirmed choice is reported, and lastDirectory is
         * updated after the callback.
         */
        public void hidden(AbstractShowable showable)
        {
            FolderChooserDialog dlg = (FolderChooserDialog) showable;

            if (dlg.isConfirmed())
            {
                File folder = dlg.getChooser().getSelectedFolder();
                onFolderChosen(folder.getPath());
                lastDirectory = folder;
            }
        }
        protected abstract void onFolderChosen(String path);
    }

}
