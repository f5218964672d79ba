/*
 * Keeps the shared folders in an ItemListModel and drives one list or table view over it, acting
 * as the ZoneController that menus and cell editors call. Commands read the view's selected
 * indices and change model rows. Folders given to addFiles are turned into rows on a
 * NamedThreadPool worker and inserted through SkinTableUtil.invokeLater, where addRow enforces the
 * folder limit and unique names. loadShares and saveShares copy rows from and to a
 * VirtualFolderConfig, and setActive shuts the worker down and releases the view.
 */
package qnext.external.services.file.configurator.share.view;

import java.io.File;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import qnext.external.services.common.gui.skin.SkinTableUtil;
import qnext.external.services.logging.DebugLog;
import qnext.external.services.file.common.data.config.KFSFolderVirtual;
import qnext.external.services.file.common.data.config.VirtualFolderConfig;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.permission.KFSPermission;
import qnext.external.services.file.common.config.Config;
import qnext.external.services.lib.concurrent.NamedThreadPool;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.external.services.lib.filter.ResourceFilter;
import qnext.services.api.SkinAPI;

/**
 * Controller of the shared folder list and its list/details views.
 */
final class ShareController implements ZoneController {
    private static final boolean ENABLED = true;
    private static final boolean DEBUG = Config.DEBUG;

    /**
     * Component kinds for the constructor switch: VIEW_LIST expects a JList, VIEW_TABLE a JTable.
     * lastViewMode starts at VIEW_LIST but holds a selectItem number, where 1 hides details and 2
     * shows them, and is shared by all instances.
     */
    private static final int VIEW_LIST = 1;
    private static final int VIEW_TABLE = 2;

    /** Static field to remember lastly selected view even if the instance is deleted
     */
    private static int lastViewMode = VIEW_LIST;

    /** Resources for the item views */
    private final ResourceProvider provider;

    /** Receives the folders to explore */
    private final ResourceFilter fileOpener;

    /** Shared items model */
    private final ItemListModel model;

    /** Stateful wrapping GUI element (JList or JTable) */
    private final SelectableView view;

    /** Adds folders in background */
    private final NamedThreadPool worker;

    /** Regular view is active on init */
    private int viewMode = VIEW_TABLE;


    public ShareController(SkinAPI skinApi, JList teamShareTable, JComponent verticalScrollTable, ResourceProvider resources, ResourceFilter folderOpener) {
        this(skinApi, teamShareTable, verticalScrollTable, resources, folderOpener, VIEW_LIST);
    }

    public ShareController(SkinAPI skinApi, JTable teamShareTable, JComponent verticalScrollTable, ResourceProvider resources, ResourceFilter folderOpener) {
        this(skinApi, teamShareTable, verticalScrollTable, resources, folderOpener, VIEW_TABLE);
    }
    
    /**
     * Picks the view kind from the component's runtime class and passes no SkinAPI.
     */
    ShareController(JComponent teamShareTable, JComponent verticalScrollTable, ResourceProvider resources, ResourceFilter folderOpener)
    {
        this(null, teamShareTable, verticalScrollTable, resources, folderOpener, (teamShareTable instanceof JList) ? VIEW_LIST : VIEW_TABLE);
    }

    private ShareController(SkinAPI skinApi,
                            JComponent teamShareTable,
                            JComponent verticalScrollTable,
                            ResourceProvider resources,
                            ResourceFilter folderOpener,
                            int viewMode) {
        // The component and resources are required; folderOpener is not checked here and is first
        // used by reload.
        if (null == teamShareTable) throw new NullPointerException("component");
        if (null == resources) throw new NullPointerException("providerResource");
        
        this.fileOpener = folderOpener;
        this.provider = resources;
        this.viewMode = viewMode;
        final String threadName = "FSS Share";
        // Rows requested by addFiles are built on this pool, so the file checks run off the thread
        // that calls addFiles.
        worker = NamedThreadPool.create(threadName, 60000L); 

        model = new ItemListModel();
        // Every model change re-runs onModelChanged, so the view hides itself when the last row is
        // removed and shows again once a row is added.
        final TableModelListener modelHandler = new TableModelListener() {
            public void tableChanged (TableModelEvent e) {
                onModelChanged(e);
            }
        };
        model.addTableModelListener(modelHandler);

        // The public constructors pair JList with VIEW_LIST and JTable with VIEW_TABLE, so each
        // cast matches the component given.
        switch (this.viewMode) {
            case VIEW_LIST: view = new ListZoneView(skinApi, (JList)teamShareTable, verticalScrollTable, resources, model, this); break;
            case VIEW_TABLE: view = new ShareTableView(skinApi, (JTable)teamShareTable, verticalScrollTable, resources, model, this, true); break;
            default: throw new IllegalStateException("Invalid view mode: " + viewMode);
        }
        // Reapplies the details setting chosen by any earlier instance, since lastViewMode is
        // static.
        selectItem(lastViewMode);
    }

    private void onModelChanged(TableModelEvent e) {
        // fire view request after the model is changed
        view.setVisibility(model.getSize() > 0);
    }

    @Override
    public void removeSelected() {
        // Indices are captured before clearSelection2 empties the selection, then removed from the
        // model in one call.
        final int[] indices = view.getSelectedIndices2();
        if (indices.length > 0) {
            view.clearSelection2();// Reset the rendering
            model.removeIndices(indices);
        }
    }

    @Override
    public void clearAll() {
        final int[] indices = view.getSelectedIndices2();
        // Starts an inline edit only for a single selection; zero or several selected rows do
        // nothing.
        if (1 == indices.length) {
            view.editRow(indices[0]);
        }
    }

    @Override
    public void setItemState(int item, boolean isActive) {
        final int[] indices = view.getSelectedIndices2();
        if (indices.length > 0) {
            for (int i = 0; i < indices.length; ++i) {
                final int idx = indices[i];
                final SharedItem row = (SharedItem)model.getItem(idx);
                final KFSPermission permFrom = row.getPermission();

                final KFSPermission permTo;
                // Each selected row gets a permission derived from its current one with one flag
                // set to isActive: 1 download, 2 upload, 3 overwrite; any other item throws
                // IllegalArgumentException at the first row.
                switch (item) {
                    case 1: permTo = permFrom.withDownload(isActive); break;
                    case 2: permTo = permFrom.withUpload(isActive); break;
                    case 3: permTo = permFrom.withOverwrite(isActive); break;
                    default: throw new IllegalArgumentException("Invalid action: " + item);
                }
                // model.setValue is called only when updatePermission reports a change, so
                // unchanged rows are not written back.
                if (true == ((VirtualListItem)row).updatePermission(provider, permTo)) {
                    model.setValue(idx, row);
                }
            }
        }
        else {
            DebugLog.log("No selection", DebugLog.Level.WARNING, true);
        }
    }

    @Override
    public SharedItem lookupItem(SharedItem context, String name) {
        // Returns null when the new name equals the item's own path or is held by another row,
        // leaving the item as it was; otherwise the item is renamed in place and returned.
        // Renaming Docs to Docs yields null silently, while a name taken by another row also logs
        // a warning.
        final VirtualPath path = new VirtualPath(name);

        // Do no compare to self
        if (path.equals(context.getVirtualPath())) return null;

        final int pos = model.indexOfVirtualPath(path);
        if (pos >= 0) {
        	DebugLog.log("Cannot rename virtual path " + context.getVirtualPath() + " to " + name + ". Already exist on " + pos, DebugLog.Level.WARNING, false);
        	return null;
        }
        VirtualListItem ritem = (VirtualListItem)context;
        ritem.renameTo(path);
        return ritem;
    }

    @Override
    public void addFiles(final File[] files) {
        // The call is checked to be on the event dispatch thread; files must not be null, and an
        // empty array only logs a warning.
        DebugLog.checkEventDispatchThread();
        if (files.length <= 0) {
            DebugLog.log("FSS: List to share is empty", DebugLog.Level.WARNING, false);
            return;
        }

        final int added = model.getRowCount();
        // Capacity is what MAX_FOLDERS leaves after the current rows; if that is 2 and five files
        // arrive, only files[0] and files[1] are queued. Rows still pending from earlier jobs are
        // not counted here, so addRow checks the limit again.
        final int valid = VirtualFolderConfig.MAX_FOLDERS - added;
        if (valid <= 0) {
            DebugLog.log("FSS: Cannot share more items than: " + (added), DebugLog.Level.ERROR, false);
            return;
        }

        final File[] toAdd;
        if (files.length > valid) {
            DebugLog.log("FSS: Cannot share more items than: " + (VirtualFolderConfig.MAX_FOLDERS) + ". Only " + (valid) + " will be added.", DebugLog.Level.ERROR, false);
            toAdd = new File[valid];
            System.arraycopy(files, 0, toAdd, 0, valid);
        }
        else {
            toAdd = files;
        }
        
        final Runnable addJob = new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < toAdd.length; ++i) {
                    final File folder = toAdd[i];
                    if (DEBUG) DebugLog.println("Request add share item: " + i + ": " + folder);
                    try {
                        // A null result from fromFile ends the whole job, so the files after it in
                        // the array are skipped.
                        final KFSFolderVirtual item = KFSFolderVirtual.fromFile(folder);
                        if (null != item) {
                            addFolderItem(item);
                        }
                        else {
                            return;
                        }
                    }
                    catch (final Throwable e) {
                        // Any failure also stops the job; the cause chain is searched for
                        // InterruptedException so that an interruption is only printed in debug
                        // builds, while other errors are logged as exceptions.
                        boolean isInterrupted = false;
                        if (false == isInterrupted) {
                            Throwable c = e;
                            while (null != c) {
                                isInterrupted = c instanceof InterruptedException;
                                if (true == isInterrupted) break;
                                c = c.getCause();
                            }
                        }
                        if (!isInterrupted) {
                            DebugLog.logException(e, DebugLog.Level.ERROR);
                        }
                        else {
                            if (DEBUG) DebugLog.println("Interrupt task for add share on item: " + i + ": " + folder);
                        }
                        break;
                    }
                }
            }
        };
        worker.submit(addJob);
    }

    @Override
    public void reload() {
        // Each selected row whose system path still exists is sent to the folder opener, a
        // directory as it is and a file as its parent directory; missing paths are skipped.
        final int[] indices = view.getSelectedIndices2();
        if (indices.length > 0) {
            for (int i = 0; i < indices.length; ++i) {
                final int idx = indices[i];
                final SharedItem folder = (SharedItem)model.getItem(idx);
                final SystemPath dir = folder.getSystemPath();
                if (true == dir.exists()) {
                    final SystemPath explore = (true == dir.isDirectory()) ? dir : 
                                                    dir.getParent();
                    fileOpener.accepts(explore);
                }
            }
        }
    }

    @Override
    public int getDisplayFlags() {
        // Returns 2 when details are shown and 1 otherwise, the same numbers selectItem accepts.
        return ((ShareView)view).isDetailsVisible()
                ? 2 : 1;
    }

    @Override
    public void selectItem(int item) {
        // 1 hides and 2 shows details; any other value throws before lastViewMode is updated, so
        // the remembered mode keeps its previous value.
        switch (item) {
            case 1: ((ShareView)view).setDetailsVisible(false); break;
            case 2: ((ShareView)view).setDetailsVisible(true); break;
            default: throw new IllegalArgumentException("Invalid view: " + item);
        }

        lastViewMode = item;
    }

    @Override
    public void refreshItems() {
        // Rebuilds every row from its system folder: paths are gathered first, the model is
        // emptied, and addFiles recreates the rows in the background, so the list is briefly empty
        // and only the file paths carry over. It is bound by addFiles' event dispatch thread
        // check, and an empty model only leads to addFiles' empty-list warning.
        final int count = model.getSize();
        final File[] host = new File[count];
        for (int i = 0; i < count; ++i) {
            host[i] = ((VirtualListItem)model.getItem(i)).getVirtualFolder().getPathSystem().toFile();
        }
        
        model.clear();
        addFiles(host);
    }

    private void addFolderItem(KFSFolderVirtual item)  {
        if (DEBUG) DebugLog.println("-> Fill GUI item: " + item);
        // Runs on the worker thread: the row is created there, and only the model insertion is
        // deferred through SkinTableUtil.invokeLater.
        final VirtualListItem gui = VirtualListItem.create(item, provider);
        if (DEBUG) DebugLog.println("<- Fill GUI item: " + gui);
        SkinTableUtil.invokeLater(new Runnable() {
            @Override
            public void run() {
                addRow(gui);
            }
        });
    }

    private final boolean addRow(VirtualListItem item) {
        // Checked again at insertion because several queued rows can arrive after addFiles
        // measured the free capacity.
        if (model.getRowCount() >= VirtualFolderConfig.MAX_FOLDERS) {
            DebugLog.log("FSS: Too many shared items: " + model.getRowCount(), DebugLog.Level.ERROR, false);
            return false;
        }

        // The same system folder may appear only once.
        if (-1 != model.indexOfPath(item.getSystemPath())) {
            DebugLog.log("Cannot add Path. Already exists: " + item.getSystemPath(), DebugLog.Level.WARNING, false);
            return false;
        }

        // A clashing virtual name is resolved by trying VirtualPath.withIndex(name, idx) for idx 0
        // to 99 and taking the first free one; items that are not renamable, or for which idx
        // reaches 100, are rejected.
        if (model.indexOfVirtualPath(item.getVirtualPath()) >= 0) {
            if (!item.isRenamable()) {
                DebugLog.log("Cannot add item. Already exists: " + item, DebugLog.Level.WARNING, false);
                return false;
            }
            
            VirtualPath vp = null;
            // Look for a free indexed name
            int idx = 0; 
            final String name = item.getVirtualPath().getItemName();
            do {
                vp = new VirtualPath(VirtualPath.withIndex(name, idx));
                ++idx;
            } while ((model.indexOfVirtualPath(vp) >= 0) && (idx < 100)); 
            if (idx >= 100) {
                DebugLog.log("Cannot add Path. Already exists: " + item, DebugLog.Level.WARNING, false);
                return false;
            }
            item.renameTo(vp);
        }

        if (DEBUG)
            DebugLog.println("Add share item " + item);
        model.addValue(item);
        return true;
    }

    @Override
    public void setActive(boolean isAccept) {
        if (DEBUG)
            DebugLog.println("Destroy controller isAccept=" + isAccept);
        // isAccept only appears in the debug message; the worker pool is shut down and the view
        // released in both cases.
        worker.shutdownGracefully();
        view.release();
    }

    public void loadShares(VirtualFolderConfig source) {
        // Loads rows synchronously and straight into the model, without addRow's limit, duplicate
        // or rename checks; each element is cast to KFSFolderVirtual, and null elements are
        // skipped with a warning.
        final Enumeration data = source.elements();
        while (data.hasMoreElements()) {
            final KFSFolderVirtual item = (KFSFolderVirtual)data.nextElement();
            if (null == item) {
                DebugLog.log("Invalid folder: " + item, DebugLog.Level.WARNING, true);
                continue;
            }
            final VirtualListItem row = VirtualListItem.create(item, provider);
            model.addValue(row);
        }
    }

    public void saveShares(VirtualFolderConfig dst) {
        // Replaces the whole content of dst with the folders of all rows, in model order.
        dst.clear();
        final int maxCount = model.getSize();
        for (int i = 0; i < maxCount; ++i) {
            final VirtualListItem item = (VirtualListItem)model.getItem(i);
            dst.add(item.getVirtualFolder());
        }
    }
}
