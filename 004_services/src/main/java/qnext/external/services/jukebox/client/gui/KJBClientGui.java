/*
 * Builds and drives the skinned jukebox browser window. initialize always runs its body on the
 * Swing event thread: it looks up the panel, skin, cookie, zone configuration and client or live
 * service from the registry, then wires a category tree, a sortable song table and the seek and
 * volume sliders to listener classes defined here. Selecting a tree node releases the previous
 * JukeboxListModel session and activates one for that node's DUID, and the table restores one of
 * two saved sort states depending on whether the node is the now-playing category. Callers queue
 * work through pending fields (row index, offset, select and expand flags, tree path, category
 * names, a DUID to locate), which onTreeRepaint consumes by expanding nodes and walking the tree
 * one level per call. setClientState must follow initialize, because it hands the node manager to
 * menus that initialize creates, and destroy detaches the listeners and sets destroyState so that
 * onDuidChanged and releaseSession then return at once.
 */
package qnext.external.services.jukebox.client.gui;

import com.qnext.skin.FrameComponent;
import com.qnext.skin.InstanceScrollPane;
import com.qnext.skin.InstanceSlider;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.InstanceTextField;
import com.qnext.skin.InstanceTree;
import com.qnext.skin.SkinFrame;
import com.qnext.skin.SkinWindow;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.TooManyListenersException;
import java.util.Vector;

import javax.media.Time;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import qnext.external.services.common.base.ServiceClient;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.NodeId;
import qnext.external.services.common.data.node.Root;
import qnext.external.services.common.core.context.AppContext;
import qnext.external.services.common.gui.FileTransferManager;
import qnext.external.services.common.gui.table.IconTextCellRenderer;
import qnext.external.services.common.gui.table.renderers.SelectionCellEditor;
import qnext.external.services.table.selection.CellSelectionTable;
import qnext.external.services.common.gui.table.sorting.SortableHeaderTable;
import qnext.external.services.common.gui.table.sorting.SortableModel;
import qnext.external.services.common.gui.treeui.CompactTreeUI;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.KJBClient;
import qnext.external.services.jukebox.KJBLive;
import qnext.external.services.jukebox.client.control.JukeboxListModel;
import qnext.external.services.jukebox.client.control.NodesManager;
import qnext.external.services.jukebox.client.control.PlaybackComponent;
import qnext.external.services.jukebox.client.control.PlaylistManager;
import qnext.external.services.jukebox.client.stream.Timestamp;
import qnext.external.services.jukebox.client.data.KJBClientCookie;
import qnext.external.services.jukebox.client.data.PlayerState;
import qnext.external.services.jukebox.client.gui.actions.JukeboxBrowserPanel;
import qnext.external.services.jukebox.client.gui.actions.JukeboxCommandHandler;
import qnext.external.services.jukebox.client.gui.actions.JukeboxController;
import qnext.external.services.jukebox.client.gui.properties.KJBPropertiesDialog;
import qnext.external.services.jukebox.client.gui.stations.StationListController;
import qnext.external.services.jukebox.client.gui.songtable.SongRow;
import qnext.external.services.jukebox.client.gui.songtable.SongTableModel;
import qnext.external.services.jukebox.client.gui.items.BooleanItem;
import qnext.external.services.jukebox.client.gui.dnd.FileDropHandler;
import qnext.external.services.jukebox.client.gui.dnd.PlaylistTransferHandler;
import qnext.external.services.jukebox.client.gui.dnd.SongTransferHandler;
import qnext.external.services.jukebox.common.config.KJBClientServerZoneConfiguration;
import qnext.external.services.jukebox.common.media.MediaCategory;
import qnext.external.services.jukebox.common.media.QualityLevel;
import qnext.external.services.jukebox.common.library.CategoryNode;
import qnext.external.services.jukebox.common.ui.locale.SkinLocale;
import qnext.external.services.jukebox.live.KJBLiveServer;
import qnext.external.services.jukebox.live.KJBLiveZoneConfiguration;
import qnext.external.services.jukebox.live.search.GlobalSearchHandler;
import qnext.external.services.jukebox.live.search.SearchTableController;
import qnext.external.services.jukebox.live.songlist.SongUpdater;
import qnext.external.services.lib.external.util.lifecycle.Disposer;
import qnext.external.services.lib.framework.component.ClientSession;
import qnext.external.services.lib.framework.component.ServiceRegistry;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

/**
 * Main player gui class.
 */
public class KJBClientGui extends AppContext
{
    /**
     * ZERO_ROW is also the value that setupTree forces onto the tree's horizontal scroll bar after
     * every adjustment.
     */
    public static final int ZERO_ROW = 0;
    public static final int ZERO_COLUMN = 0;

    /**
     * Only stored and reported here; setShowDetails also copies it into the locked state of the
     * properties dialog when that dialog exists.
     */
    private boolean showDetails;

    /**
     * The panel the player frame is placed in.
     */
    private JPanel panel;

    /**
     * The tree displaying categories for these songs.
     */
    private InstanceTree tree;

    /**
     * The data model for the tree display currently shown.
     */
    private DefaultTreeModel treeModel;

    /**
     * Popup menu of tree node actions.
     */
    private TrackContextMenu trackContextMenu;

    /**
     * The table displaying the current song list.
     */
    private SortableHeaderTable table;

    /**
     * Popup menu for the song table, shown from the header-less table mouse adapter in setupTable;
     * setClientState gives it the node manager, so it is useless until that call.
     */
    private PlaylistPopupMenu tableSelectionHandler;

    /**
     * Every row record is a SongRow whose user data is a NodeId; getItemAtRow, getLeadSelectedDuid
     * and the edit listener all rely on those casts.
     */
    private SongTableModel tableModel;

    /**
     * Current active song list model.
     */
    private JukeboxListModel activeSession;

    /**
     * Stays null until getDialogPanel is first called, so destroy may pass null to the disposer.
     */
    private FileTransferManager fileTransferManager;

    /**
     * Receives the browser panel's commands and forwards them to dialogController, which
     * initialize sets as its target.
     */
    private JukeboxCommandHandler commandHandler;

    /**
     * Access to the skinned GUI elements of the frame.
     */
    private JukeboxBrowserPanel browserPanel;

    /**
     * Created with this window as its owner; it also listens to tree cell edits and drives
     * playback, volume and the properties dialog.
     */
    private JukeboxController dialogController;

    /**
     * The currently loaded playlist.
     */
    private PlaybackComponent currentPlaylist;

    /**
     * Hold the duid of the loaded playlist
     */
    private Duid selectedDuid;

    /**
     * Only stored and returned by setLastDuid and getLastDuid; nothing else in this class reads
     * it.
     */
    private Duid lastDuid;

    /**
     * The quality currently selected and passed to the playlist.
     */
    private QualityLevel selectedZoneConfig;

    /**
     * Accept events from the browser tree.
     */
    private MouseListener treeMouseListener;

    /**
     * These listener fields hold the exact instances added in setupTree and setupTable so that
     * destroy can remove the same objects again.
     */
    private TreeExpandListener treeExpandListener;
    private TreeSelectionHandler treeSelectionHandler;
    private MouseListener tableMouseListener;
    private TableSelectionListener tableSelectionListener;
    private TableModelChangeListener tableModelListener;

    /**
     * Provide access to the services of the client.
     */
    private ClientGuiController serviceContainer = new ClientGuiController();

    /**
     * Display the playback time and handle incoming playback timestamps.
     */
    private PlaybackProgressDisplay playbackTimer;

    /**
     * Manager of the nodes shown in the tree and table.
     */
    private NodesManager clientState;

    /**
     * Besides painting tree rows, the renderer supplies the icon bounds that handleExpandClick
     * uses to decide whether a click toggles a node.
     */
    private JukeboxTreeCellRenderer treeCellRenderer;
    /**
     * Installed as the tree's cell editor and disposed in destroy.
     */
    private CategoryTreeEditor cellEditor;
    /**
     * One instance listens on both the tree and the table and records which of them last gained
     * focus.
     */
    private FocusTrackingListener focusTracker;
    /**
     * Added to the table only; it mirrors table focus into the table frame component's "focus"
     * property.
     */
    private FocusListener focusListener;
    /**
     * Null until the tree or table first gains focus; after that it always holds one of those two
     * components.
     */
    private JComponent focusedComponent;
    /**
     * Shared by the tree and the table; it forwards key presses to the skin context.
     */
    private KeyForwardListener keyForwarder;
    /**
     * One handler serves the tree's drop target, the table's drop target and the table's action
     * events, so its dragging flag reflects drags over either component.
     */
    private TreeDropHandler dropHandler;
    /**
     * The three progress listeners are all attached to the seek slider: release seeks, motion
     * updates the tooltip and value changes update the seek state.
     */
    private MouseListener progressMouseListener;
    private MouseMotionListener progressMotionListener;
    private ChangeListener progressPositionListener;
    private InstanceSlider progressSlider;
    /**
     * Attached to the volume slider, not the seek slider; every change of the volume slider calls
     * increaseVolume on the controller.
     */
    private ChangeListener progressChangeListener;
    private InstanceSlider volumeSlider;
    /**
     * These Class objects are the registry lookup keys for the cookie and the zone configuration;
     * each is obtained once by building a throwaway instance when the class loads.
     */
    private static final Class cookieClass = new KJBClientCookie().getClass();
    private static final Class serverZoneConfigClass =
        new KJBClientServerZoneConfiguration().getClass();
    /**
     * Both are looked up in initialize and can be null; setupInitialSelection treats a null zone
     * configuration like one with no allowed qualities.
     */
    private KJBClientCookie cookie;
    private KJBClientServerZoneConfiguration serverZoneConfig;
    private SkinAPI skinApi;
    /**
     * True only when a KJBClient is registered and reports isOwnThread; it decides whether
     * playlists are offered, whether the root node can be edited and whether splaylist nodes
     * accept drops and name edits.
     */
    private boolean liveMode;
    /**
     * Set only when no KJBClient is registered but a KJBLive is; it enables the station, search
     * and drop controllers and the boolean cell editor, so those fields stay null otherwise.
     */
    private boolean isLive;

    /**
     * Set once expandRoot selects the first playlist, which stops onTreeRepaint from requesting
     * expandRootLater again.
     */
    private boolean rootSelected = false;
    /**
     * Makes expandRoot expand the playlist list node at most once, while still selecting its first
     * child on every call.
     */
    private boolean rootExpanded = false;
    /**
     * pendingRowIndex and pendingOffset start at -1, meaning not known; onTreeRepaint runs the
     * auto-expand path when both are 0 and the root-expand path when either is positive, and
     * locateCategory uses their sum as the expected child count of the track loader root.
     */
    private int pendingRowIndex = -1;
    private int pendingOffset = -1;
    /**
     * pendingSelect gates expandLiveNode and the one-time live setup in onTreeRepaint, while
     * pendingExpand gates selectFirstItemLater.
     */
    private boolean pendingExpand = false;
    private boolean pendingSelect = false;
    /**
     * autoSelectDone and autoExpanded make the automatic select and expand happen once;
     * resetSelectionState clears both only in live mode while no stations are displayed.
     */
    private boolean autoSelectDone = false;
    private boolean autoExpanded = false;
    /**
     * Set once the myLibrary node has been expanded; resetSelectionState clears it when the
     * pending path is a top-level node, so the next repaint expands that node again.
     */
    private boolean categoryExpanded = false;
    /**
     * liveInitialized limits the live setup in onTreeRepaint to one run per reset, and
     * liveDisplayed records whether the root had any children at that moment.
     */
    private boolean liveInitialized = false;
    private boolean liveDisplayed = false;
    /**
     * A locate runs only when both a DUID is pending and locateRequested is set during the same
     * repaint, since onTreeRepaint clears the flag at its end.
     */
    private Duid pendingLocateDuid = null;
    private boolean locateRequested = false;
    /**
     * cachedTableState holds the sort state of the now-playing category and defaultTableState the
     * sort state of every other category; the two are separate objects.
     */
    private TableViewState cachedTableState;
    private TableViewState defaultTableState;
    /**
     * Equal to the client's isOwnThread value and false when no KJBClient is registered;
     * onTreeRepaint runs its pending row logic only when this is false.
     */
    private boolean isLocalClient;
    private StationListController liveController;
    private GlobalSearchHandler globalSearchHandler;
    private SearchTableController searchTableController;
    /**
     * The names still to match, consumed from the front by locateCategory; setCategoryToLocate
     * stores the caller's list itself, so that list shrinks as the walk proceeds.
     */
    private List categoryToLocate;
    /**
     * The deepest node matched so far in the walk; null means the next locateCategory call starts
     * again from the model root.
     */
    private JukeboxTreeNode categoryNode;
    /**
     * The last path the tree selection changed, or the path queued by setPendingTreePath;
     * locateCategory rebuilds its name list from it when no list is queued.
     */
    private TreePath pendingTreePath;
    /**
     * 0 while the window is alive; destroy sets it to 1, and any non-zero value makes
     * onDuidChanged, releaseSession and later destroy calls return early.
     */
    private int destroyState = 0;

    /**
     * Access the currently active table state.
     *
     * Only the NOW PLAYING state is saved from user actions.
     *
     * @return the current table view state.
     */
    public TableViewState getTableState()
    {
        // Returns the live object rather than a copy, so changes made through it affect what later
        // now-playing selections restore.
        return cachedTableState;
    }

    /**
     * Set the current table state to the default (non-NOW PLAYING) state.
     */
    public void refreshTableState()
    {
        // Copies the values across and leaves the two objects distinct, so later header clicks on
        // other categories do not change the cached state.
        cachedTableState.applyState(defaultTableState);
    }

    /**
     * Read by onTreeRepaint, which uses it to allow the live node expansion and the live setup
     * block.
     */
    public void setSelectPending(boolean pendingSelect)
    {
        this.pendingSelect = pendingSelect;
    }

    public void setExpandPending(boolean pendingExpand)
    {
        this.pendingExpand = pendingExpand;
    }

    /**
     * Release the active session and reset the pending selection and
     * loading state.
     */
    public void resetSelectionState()
    {
        // Runs first so the table stops showing the old category; after destroy this call does
        // nothing.
        releaseSession();

        //
        // Reset the load state of all existing nodes.
        //
        Enumeration enumeration =
            ((JukeboxTreeNode) treeModel.getRoot()).breadthFirstEnumeration();
        // Breadth-first over every node including the hidden root, so no node is left marked as
        // loading.
        while (enumeration.hasMoreElements())
        {
            ((JukeboxTreeNode) enumeration.nextElement()).stopLoad(false);
        }

        // Clearing both flags stops onTreeRepaint from repeating its automatic select and expand
        // until a caller sets them again.
        pendingExpand = false;
        pendingSelect = false;

        //
        // Reset the flag when the pending path is a top level node.
        //
        if (null != pendingTreePath && 1 == getCategoryPath(pendingTreePath).size())
        {
            // getCategoryPath leaves out the root, so a one-name path means a direct child of the
            // root.
            categoryExpanded = false;
        }

        // Dropping the name list and matched node makes the next locateCategory start a fresh walk
        // from pendingTreePath.
        categoryToLocate = null;
        categoryNode = null;
        pendingOffset = -1;

        // Only in live mode with no stations shown: the automatic flags are reset so the next
        // repaint repeats them, station data is reloaded and, if a track loader exists, its state
        // is saved to the live zone configuration.
        if (isLive && !liveDisplayed)
        {
            autoExpanded = false;
            autoSelectDone = false;

            liveController.reloadStationData();

            PlaylistManager loader = clientState.getTrackLoader();
            if (null != loader)
            {
                loader.saveToConfiguration(getLiveZoneConfiguration());
            }
        }

        // Lets the live setup block in onTreeRepaint run again on the next repaint that has
        // pendingSelect set.
        liveInitialized = false;
    }

    /**
     * Stored for onTreeRepaint and locateCategory; -1 means not known, and it must be set together
     * with setPendingOffset for the sum in locateCategory to apply.
     */
    public void setPendingRowIndex(int pendingRowIndex)
    {
        this.pendingRowIndex = pendingRowIndex;
    }

    public void setPendingOffset(int pendingOffset)
    {
        this.pendingOffset = pendingOffset;
    }

    /**
     * Returns the same controller instance that registerServices launches and that sessions and
     * playlists are activated through.
     */
    @Override
    public ClientSession getServiceContainer()
    {
        return serviceContainer;
    }

    public void onStart()
    {
    }

    /**
     * Registration comes first so the registry holds this window before the controller is
     * launched.
     */
    public void registerServices()
    {
        serviceContainer.getRegistry().register(this);
        serviceContainer.launch();
    }

    public void initialize()
    {
        //
        // Run initialization on the UI thread context.
        //
        if (false == SwingUtilities.isEventDispatchThread())
        {
            // invokeAndWait blocks the calling thread until the re-entrant call has finished on
            // the event thread, so callers can rely on the window being built when this returns;
            // exceptions are printed, not rethrown.
            try
            {
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            initialize();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // The body below must not run on the calling thread, since the recursive call has
            // already run it.
            return;
        }

        ServiceRegistry registry = serviceContainer.getRegistry();

        // Any of these lookups can return null; the code below relies on panel and skinApi being
        // present.
        panel = (JPanel) registry.lookup(JPanel.class);
        skinApi = (SkinAPI) registry.lookup(SkinAPI.class);
        cookie = (KJBClientCookie) registry.lookup(cookieClass);
        serverZoneConfig = (KJBClientServerZoneConfiguration)
            registry.lookup(serverZoneConfigClass);

        // A registered client takes precedence: with both services present isLive stays false.
        KJBClient client = (KJBClient) registry.lookup(KJBClient.class);
        if (null != client)
        {
            liveMode = client.isOwnThread();
            isLocalClient = client.isOwnThread();
        }
        else
        {
            KJBLive live = (KJBLive) registry.lookup(KJBLive.class);
            if (null != live)
            {
                isLive = true;
                liveMode = false;
            }
        }

        // The root wraps Root.ROOT_ENTRY and is hidden by setupTree, so users only see its
        // children.
        JukeboxTreeNode rootNode = new JukeboxTreeNode(Root.ROOT_ENTRY);

        treeModel = new DefaultTreeModel(rootNode);

        //
        // Load the current GUI display and activate it.
        //
        browserPanel = new JukeboxBrowserPanel();
        // Playlists are offered only in liveMode, which is true only for a client reporting
        // isOwnThread.
        browserPanel.setPlaylistAvailable(liveMode);
        browserPanel.setStyle(2);

        // skinContext is not declared in this class; the same context later receives every key
        // press forwarded by KeyForwardListener.
        skinContext = browserPanel.getSkinContext();
        skinContext.setSkin(skinApi);
        skinContext.setPanel(panel);

        // The command handler must exist before the controller is set as its target, and both
        // before initLayout builds the skinned elements that the setup steps below read.
        commandHandler = new JukeboxCommandHandler();
        browserPanel.addHandler(commandHandler);

        dialogController = new JukeboxController(this);
        commandHandler.setTarget(dialogController);
        browserPanel.setController(dialogController);

        browserPanel.initLayout();

        // May show the error page and return early, but initialize still goes on to build the tree
        // and table.
        setupInitialSelection();

        //
        // These settings have to be applied after the skin has been loaded.
        //
        setupTree();
        setupTable();
        resetFrameState();

        // The context menu must exist before setClientState, which hands it the node manager.
        trackContextMenu = new TrackContextMenu(this);

        // The timer is registered in the service registry and starts with both time labels at
        // zero.
        playbackTimer = new PlaybackProgressDisplay(this);
        this.serviceContainer.getRegistry().register(playbackTimer);
        playbackTimer.updateTimeLabels(new Time(0L), new Time(0L));

        // The panel is in no skin frame while the zone is not shown: there is nothing to lay out.
        SkinFrame skinFrame = SkinWindow.getSkinFrame(panel);
        if (null != skinFrame)
        {
            // Re-lays out the skin content once the tree and table are configured.
            skinFrame.getSkinContentPane().resizeComponents();
        }

        // Focus tracking feeds getFocusedComponent and the active component of the browser panel.
        focusTracker = new FocusTrackingListener();
        tree.addFocusListener(focusTracker);
        table.addFocusListener(focusTracker);

        focusListener = new FocusPropertyListener();
        table.addFocusListener(focusListener);

        //
        // Set up the progress slider for seeking.
        //
        progressSlider = browserPanel.getSeekSlider();
        // The seek range runs from the slider minimum to 400; SliderSeekListener turns a position
        // into a fraction, for example value 100 with minimum 0 gives 100 / 400 = 0.25.
        progressSlider.setMaximum(400);
        // Starting at the minimum makes SliderPositionListener report "Start", matching
        // resetFrameState.
        progressSlider.setValue(progressSlider.getMinimum());
        progressMouseListener = new SliderSeekListener();
        progressSlider.addMouseListener(progressMouseListener);
        progressMotionListener = new SliderHoverListener();
        progressSlider.addMouseMotionListener(progressMotionListener);

        progressPositionListener = new SliderPositionListener();
        progressSlider.addChangeListener(progressPositionListener);

        // The volume slider gets only one listener, which raises the volume through the controller
        // on each change.
        volumeSlider = browserPanel.getVolumeSlider();
        progressChangeListener = new ProgressSliderChangeListener();
        volumeSlider.addChangeListener(progressChangeListener);

        // These controllers exist only in live mode; code such as TreeSelectionHandler and
        // TableDoubleClickListener calls them only in live-mode paths or for findMusic nodes.
        if (isLive)
        {
            liveController = new StationListController(this);
            searchTableController = new SearchTableController(this);
            globalSearchHandler = new GlobalSearchHandler(this);
        }

        if (isLive)
        {
            // The drop handler is built with the live service and not stored in a field.
            KJBLive live = (KJBLive)registry.lookup(KJBLive.class );
            new FileDropHandler( this, live);
        }
    }

    public StationListController getLiveController()
    {
        return liveController;
    }

    public GlobalSearchHandler getLiveSessionModel()
    {
        return globalSearchHandler;
    }

    public SearchTableController getSearchTableController()
    {
        return searchTableController;
    }

    /**
     * Playlist updates need no window change here.
     */
    public void onPlaylistUpdated(PlaylistManager manager)
    {
        //
        // Ignore.
        //
    }

    /**
     * Shows the error page inside the panel, using a URL derived from the registered BaseAPI; a
     * malformed URL is printed and nothing is shown.
     */
    public void showDefaultPage()
    {
        try
        {
            URL url = ServiceClient.getErrorPageUrl((BaseAPI)
                this.serviceContainer.getRegistry().lookup(BaseAPI.class));
            ServiceClient.showErrorPage(panel,
                browserPanel.getSkinApi(), url);
        }
        catch (MalformedURLException exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Replace a DUID that is no longer valid with its replacement.
     */
    public void onDuidChanged(Duid cancelledDuid, Duid replacementDuid)
    {
        // After destroy, node and dialog replacement is skipped.
        if (destroyState != 0)
        {
            return;
        }

        // The node manager swaps the node first; then the loaded playlist DUID is replaced if it
        // was the cancelled one, so later lookups by selectedDuid still match.
        clientState.replaceNode(cancelledDuid, replacementDuid);
        if (null != selectedDuid && true == selectedDuid.equals(cancelledDuid))
        {
            selectedDuid = replacementDuid;
        }

        // The properties dialog may not be open, in which case the controller returns null.
        KJBPropertiesDialog dialog = dialogController.getPropertiesDialog();
        
        if (dialog != null)
        {
            dialog.replaceDuid(cancelledDuid, replacementDuid);
        }
    }

    /**
     * val is true when there is no zone configuration or its allowed quality set is null or empty.
     */
    private void setupInitialSelection()
    {
        //
        // Get the first allowed quality and set this as the active
        // one in the dialog.
        //
        boolean val;
        if (null == serverZoneConfig ||
            (null == serverZoneConfig.getAllowedQualities()) ||
            0 == serverZoneConfig.getAllowedQualities().size())
        {
            val = true;
        }
        else
        {
            val = false;
        }

        // Without qualities, a non-live window shows the error page and skips the rest, leaving
        // the quality unset; a live window continues with low quality.
        if (val && !isLive)
        {
            //
            // No qualities are available, show an error page.
            //
            showDefaultPage();
            return;
        }
        else if (isLive)
        {
            //
            // Show the live browser.
            //
            browserPanel.setLivePluginAvailable(true);
        }

        //
        // Show the main player view.
        //
        browserPanel.setLoading(false);

        //
        // Use the first allowed quality, otherwise low.
        //
        QualityLevel level = null;
        // The first element of the allowed set is used, so which quality is chosen depends on that
        // set's iteration order; low and best are enabled only if the set contains them.
        if (false == val)
        {
            level = (QualityLevel) serverZoneConfig.getAllowedQualities().iterator().next();
            // Only the qualities the server allows are offered; shown once setZoneConfig applies the state.
            browserPanel.setQualityEnabled(QualityLevel.LOW, serverZoneConfig.getAllowedQualities().contains(QualityLevel.LOW));
            browserPanel.setQualityEnabled(QualityLevel.BEST, serverZoneConfig.getAllowedQualities().contains(QualityLevel.BEST));
        }
        else
        {
            level = QualityLevel.LOW;
        }

        // On this first call selectedZoneConfig is null, so the quality is stored; no playlist
        // exists yet, so nothing is seeked.
        setZoneConfig(level);
    }

    /**
     * Puts every panel indicator in its empty state: no tree category, no table selection,
     * unloaded and stopped, slider at start.
     */
    private void resetFrameState()
    {
        browserPanel.updateTreeSelection(null);
        browserPanel.setTableSelectionExists(false);
        browserPanel.setPlayerState("Unloaded");
        browserPanel.updatePlaybackState(PlayerState.STOPPED);

        //
        // Set the slider position to its starting state.
        //
        browserPanel.setSeekState("Start");
    }

    /**
     * Set up the category tree, its renderer, editor and listeners.
     */
    private void setupTree()
    {
        // The tree comes from the skinned panel, so initLayout must have run before this.
        tree = browserPanel.getTree();
        tree.setModel(treeModel);
        tree.setAutoscrolls(false);

        // The cast assumes the tree sits in a viewport whose parent is the skinned scroll pane.
        final InstanceScrollPane scrollPane =
            (InstanceScrollPane) tree.getParent().getParent();
        scrollPane.getHorizontalScrollBar().addAdjustmentListener(
            new AdjustmentListener()
            {
                public void adjustmentValueChanged(AdjustmentEvent e)
                {
                    //
                    // Keep the horizontal scroll position at zero.
                    //
                    scrollPane.getHorizontalScrollBar().setValue(ZERO_ROW);
                }
            });

        CompactTreeUI treeUi = new CompactTreeUI();
        tree.setUI(treeUi);

        // The renderer is kept in a field because handleExpandClick asks it for icon bounds.
        treeCellRenderer = new JukeboxTreeCellRenderer();
        tree.setCellRenderer(treeCellRenderer);

        // Name edits use a text field from the skin template, and only liveMode allows editing the
        // root entry.
        InstanceTextField field = skinApi.getUtility().createTemplateTextField();
        TreeCellEditorImpl treeEditor =
            new TreeCellEditorImpl(field, tree);

        treeEditor.setAllowRootEdit(liveMode);

        //
        // Listen for editing events.
        //
        treeEditor.addCellEditorListener(dialogController);

        cellEditor =
            new CategoryTreeEditor(tree, treeCellRenderer,
                treeEditor);
        tree.setCellEditor(cellEditor);
        // With this Swing setting, an edit interrupted by a selection change or similar is
        // committed instead of cancelled.
        tree.setInvokesStopCellEditing(true);
        tree.setEditable(true);
        // The root is hidden but root handles are shown, so top-level categories can still be
        // expanded.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);

        tree.setScrollsOnExpand(false);

        // Single selection lets getSelectedTreeNode use the one selection path and ignore others.
        tree.getSelectionModel().setSelectionMode(
            TreeSelectionModel.SINGLE_TREE_SELECTION);

        // The will-expand listener starts loading a category's children before it opens and
        // cancels loading when it closes.
        treeExpandListener = new TreeExpandListener();
        tree.addTreeWillExpandListener(treeExpandListener);

        treeSelectionHandler = new TreeSelectionHandler();
        tree.addTreeSelectionListener(treeSelectionHandler);

        treeMouseListener = new TreeMouseListener();
        tree.addMouseListener(treeMouseListener);

        keyForwarder = new KeyForwardListener();
        tree.addKeyListener(keyForwarder);

        // Drags from the tree export playlists through PlaylistTransferHandler.
        tree.setDragEnabled(true);
        PlaylistTransferHandler transferHandler = new PlaylistTransferHandler(this);
        tree.setTransferHandler(transferHandler);

        dropHandler = new TreeDropHandler();
        // If the drop target rejects another listener, the error is printed and the tree works
        // without drag tracking.
        try
        {
            tree.getDropTarget().addDropTargetListener(dropHandler);
        }
        catch (TooManyListenersException ex)
        {
            ex.printStackTrace();
        }

        //
        // Set initial focus to the tree.
        //
        tree.requestFocus();
    }

    /**
     * Set up the song table, its model, editors and listeners.
     */
    private void setupTable()
    {
        // The skinned table component is wrapped in a sortable header table that also receives the
        // panel.
        InstanceTable instanceTable = browserPanel.getSongTable();

        table = new SortableHeaderTable(skinApi, instanceTable,
            browserPanel);
        table.applyGridStyle();
        table.initDefault();
        table.setColumnSelectionAllowed(false);
        table.setRowSelectionAllowed(true);
        // Columns keep their own widths; restoreColumnWidths then sets them from the skin.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setDragEnabled(true);

        tableSelectionHandler = new PlaylistPopupMenu(this);
        // Popup triggers differ by platform, so a press is handled as a release and both check
        // isPopupTrigger before showing the menu.
        table.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                mouseReleased(e);
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                if (e.isPopupTrigger())
                {
                    tableSelectionHandler.updateVisibleItems(tableSelectionHandler.getDefaultState());
                    tableSelectionHandler.showPopup(table, e.getX(), e.getY());
                }
            }
        });

        // The model gets the live flag; in live mode it carries the boolean column edited by the
        // editor set up below.
        tableModel = new SongTableModel(skinApi, isLive);
        table.setModel(tableModel);
        table.getTableHeader().setReorderingAllowed(false);
        table.setClientData(this);

        // Both states start from the model's initial sort; the cached state is a copy, not the
        // same object.
        defaultTableState = new TableViewState(tableModel.isSorted(),
            tableModel.isSortAscending(), tableModel.getSortColumn());
        cachedTableState = new TableViewState(defaultTableState);

        tableModelListener = new TableModelChangeListener();
        tableModel.addTableModelListener(tableModelListener);

        // Columns 1 to 4 are given to setExcludedColumns, and column 0 becomes the selected column
        // interval.
        int[] columns = new int[]
            {
                1,
                2,
                3,
                4,
            };

        table.setExcludedColumns(columns);
        table.setColumnSelectionInterval(0, 0);

        // Double clicks start playback or re-run a search; keys go through the same forwarder as
        // the tree.
        tableMouseListener = new TableDoubleClickListener();
        table.addMouseListener(tableMouseListener);

        table.addKeyListener(keyForwarder);

        SongTransferHandler songHandler = new SongTransferHandler(this);
        table.setTransferHandler(songHandler);
        // A drag that the table allows keeps the tree selection and exports the selected songs.
        table.addTableActionListener(dropHandler);
        // The event source must be the MouseEvent that started the drag, or the cast fails; the
        // export always offers a copy.
        table.addTableActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                table.getTransferHandler().exportAsDrag(table,
                    (MouseEvent) e.getSource(), TransferHandler.COPY);
            }
        });
        try
        {
            // As for the tree, a rejected listener is printed and setup continues.
            table.getDropTarget().addDropTargetListener(dropHandler);
        }
        catch (TooManyListenersException ex)
        {
            ex.printStackTrace();
        }

        // The cast assumes the table keeps Swing's default list selection model.
        DefaultListSelectionModel selectionModel =
            (DefaultListSelectionModel) table.getSelectionModel();
        tableSelectionListener = new TableSelectionListener();
        selectionModel.addListSelectionListener(tableSelectionListener);

        try
        {
            // A skin width that is not a number throws here, is printed, and the table keeps its
            // current widths.
            restoreColumnWidths();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Each of columns 0 to 4 gets an applySort call; column 4 takes a different second
        // argument from the others.
        table.applySort(0, 2);
        table.applySort(1, 2);
        table.applySort(2, 2);
        table.applySort(3, 2);
        table.applySort(4, 4);

        // Live mode only: cells holding a BooleanItem are edited with a selection editor whose raw
        // boolean is wrapped back into a BooleanItem, and each edit is sent on by
        // CellEditorActionListener.
        if (isLive)
        {
            SelectionCellEditor editor = new SelectionCellEditor(skinApi);
            editor.addActionListener(new CellEditorActionListener(editor));
            editor.setValueConverter(new SelectionCellEditor.ValueConverter()
            {
                public Object convert(boolean rawValue)
                {
                    return new BooleanItem(rawValue);
                }
            });

            Class cls = new BooleanItem(false).getClass();
            table.setDefaultEditor(cls, editor);
        }

        //
        // Remember the sort state of the header separately for the NOW
        // PLAYING category and for all other categories.
        //
        table.getTableHeader().addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                // The category is read at press time; for now playing, the track order is
                // refreshed and the navigation buttons recomputed, since sorting changes which
                // track comes next.
                MediaCategory category = getSelectedNodeType();
                if (MediaCategory.nowPlaying == category)
                {
                    cachedTableState.applyState(
                        tableModel.isSorted(), tableModel.isSortAscending(),
                        tableModel.getSortColumn());
                    clientState.refreshTrackOrder();
                    updateNavigationButtons();
                }
                else
                {
                    defaultTableState.applyState(
                        tableModel.isSorted(), tableModel.isSortAscending(),
                        tableModel.getSortColumn());
                }
                return;
            }
        });

        // Renderers and the song icon are set last, after the model and columns exist.
        tableModel.installRenderers(table);

        Vector vector = new Vector();
        vector.add(browserPanel.getSongIcon());
        tableModel.setIcons(vector);
    }

    /**
     * Reads widths from the skin properties ColumnWidth0 to ColumnWidth5, so the column model must
     * have at most six columns, one key per index.
     */
    public void restoreColumnWidths()
    {
        final String[] columnKeys = new String[] 
        {
            "ColumnWidth0",
            "ColumnWidth1",
            "ColumnWidth2",
            "ColumnWidth3",
            "ColumnWidth4",
            "ColumnWidth5"
        };

        FrameComponent frameComponent =
            this.browserPanel.getSongTable().getFrameComponent();
        TableColumnModel columnModel = this.table.getColumnModel();

        int column;
        int width;
        int totalWidth = 0;
        String property;
        
        //
        // Restore all column widths given by the skin.
        //
        for (column = 0;
             column < columnModel.getColumnCount();
             column++)
        {
            property = frameComponent.getProperty(columnKeys[column]);
            // A column without a property keeps its width and adds nothing to the total.
            if (null != property)
            {
                width = Integer.parseInt(property);
                columnModel.getColumn(column).setPreferredWidth(width);
                totalWidth += width;
            }
        }

        //
        // Give the first column the remaining width.
        //
        int freeSpace = this.table.getParent().getWidth() - totalWidth;
        // Column 0 gets whatever the parent width leaves over, even if the skin gave it a width:
        // with parent 600, ColumnWidth0 = 100 and five columns of 80, the total is 500 and column
        // 0 ends at 100.
        columnModel.getColumn(0).setPreferredWidth(freeSpace);
    }

    public JukeboxBrowserPanel getBrowserPanel()
    {
        return browserPanel;
    }

    /**
     * Created on first use and reused after that.
     */
    public FileTransferManager getDialogPanel()
    {
        if (null == fileTransferManager)
        {
            fileTransferManager = new FileTransferManager(this);
        }

        return fileTransferManager;
    }

    public CellSelectionTable getTable()
    {
        return table;
    }

    /**
     * Fails when the row's record has no NodeId as user data.
     */
    public Duid getDuidAtRow(int rowIndex)
    {
        return getItemAtRow(rowIndex).getDuid();
    }

    public NodeId getItemAtRow(int rowIndex)
    {
        // Casts the record to SongRow and its user data to NodeId.
        return (NodeId) ((SongRow) tableModel.getRowRecord(rowIndex)).getUserData();
    }

    /**
     * getSelectedRows returns indices in increasing order, so the list follows table order; it is
     * empty when nothing is selected.
     */
    public List getSelectedItems()
    {
        List list = new LinkedList();
        int[] rowIndices = table.getSelectedRows();

        for (int i = 0; i < rowIndices.length; i++)
        {
            list.add(getItemAtRow(rowIndices[i]));
        }

        return list;
    }

    public List getSelectedRowNodes()
    {
        List list = new LinkedList();
        int[] selectedRows = table.getSelectedRows();
        for (int i = 0; i < selectedRows.length; i++)
        {
            list.add(((SongRow) tableModel.getRowRecord(selectedRows[i])));
        }

        return list;
    }

    /**
     * With no selection the lead index can be -1, and what the model returns for it decides the
     * result; getLeadSelectedDuid copes with a null row.
     */
    public SongRow getLeadSelectedNode()
    {
        int selectedRowIndex = getTable().getSelectionModel().getLeadSelectionIndex();
        return (SongRow) tableModel.getRowRecord(selectedRowIndex);
    }

    public Duid getLeadSelectedDuid()
    {
        SongRow songRow = getLeadSelectedNode();
        if (null == songRow)
        {
            return null;
        }

        return ((NodeId) songRow.getUserData()).getDuid();
    }

    public JukeboxListModel getActiveSession()
    {
        return activeSession;
    }

    public InstanceTree getTree()
    {
        return tree;
    }

    public MediaCategory getSelectedNodeType()
    {
        JukeboxTreeNode node = getSelectedTreeNode();
        if (null == node)
        {
            return null;
        }

        return node.getNodeType();
    }

    public MediaCategory getSelectedSubType()
    {
        JukeboxTreeNode node = getSelectedTreeNode();
        if (null == node)
        {
            return null;
        }

        return node.getSubType();
    }

    /**
     * The hidden root never yields a DUID; any failure reading node data is printed and gives
     * null.
     */
    public Duid getSelectedDuid()
    {
        JukeboxTreeNode node = getSelectedTreeNode();

        //
        // Do not return the duid of the root element.
        //
        if (null == node || true == node.isRoot())
        {
            return null;
        }

        try
        {
            return node.getData().getDuid();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * With single selection this is the one selected node, or null.
     */
    public JukeboxTreeNode getSelectedTreeNode()
    {
        TreePath selectionPath = tree.getSelectionPath();
        if (null == selectionPath)
        {
            return null;
        }

        Object component = selectionPath.getLastPathComponent();
        return (JukeboxTreeNode) component;
    }

    /**
     * Only one playback component exists at a time: the old one is detached and the panel reset
     * before the new one is created.
     */
    public void loadPlaylist(Duid playlistDuid)
    {
        //
        // Remove the existing playlist component.
        //
        if (null != currentPlaylist)
        {
            currentPlaylist.detach();
            currentPlaylist = null;
            selectedDuid = null;

            browserPanel.setPlayerState("Unloaded");
            browserPanel.updatePlaybackState(PlayerState.STOPPED);
        }

        //
        // Create a playlist component for the new Duid.
        //
        selectedDuid = playlistDuid;
        // The new component gets the current quality after the volume is toggled, then is
        // initialized through the service container; the table repaint refreshes row highlighting.
        currentPlaylist =
            new PlaybackComponent(playlistDuid, browserPanel);

        dialogController.toggleVolume();
        currentPlaylist.setCurrentItem(selectedZoneConfig);

        serviceContainer.initialize(this.currentPlaylist);

        table.repaint();

        browserPanel.setPlayerState("Loaded");
        // onComplete on the timer follows the Loaded state.
        playbackTimer.onComplete();
    }

    /**
     * Move to the occurrence of the selected song in the list and move the
     * table to display it within the viewport.
     */
    public void scrollToSelectedRow()
    {
        // -1 means the loaded playlist DUID is not in the table, and nothing scrolls.
        int rowIndex =
            tableModel.indexOfDuid(true, selectedDuid);
        if (-1 == rowIndex)
        {
            return;
        }

        //
        // Determine if the current row index is outside the bounds of the
        // screen space.  If so, center the row using a
        // scrollRectToVisible
        //
        int rowHeight = table.getRowHeight();
        // Assumes one fixed row height: with height 20 and index 30 the row starts at 600; in a
        // view starting at 0 with height 400 it is hidden, so the target rectangle starts at 600 -
        // 200 = 400, which centres the row.
        int rowYLocation = rowHeight * rowIndex;
        Rectangle visibleRect = table.getVisibleRect();
        if (rowYLocation < visibleRect.getY() ||
            ((visibleRect.getY() + visibleRect.getHeight()) <
            (rowYLocation + rowHeight)))
        {
            Rectangle rect = new Rectangle(
                (int) visibleRect.getX(),
                (rowYLocation - (visibleRect.height / 2)),
                (int) visibleRect.getWidth(),
                visibleRect.height);
            table.scrollRectToVisible(rect);
        }
    }

    /**
     * Refresh the next/previous buttons based on the position of the
     * current item in the track list.
     */
    public void updateNavigationButtons()
    {
        // Before setClientState there is no node manager, and the buttons keep their state.
        if (null == clientState)
        {
            return;
        }

        List list = clientState.getTrackDuids();
        if (null == list)
        {
            return;
        }

        int count = list.size();

        //
        // Determine if the start and end indices have been reached.
        //
        int activeIndex = dialogController.findNowPlayingIndex();
        // v1 enables previous and v2 enables next: with 5 tracks, index 0 gives previous off and
        // next on, and index 4 gives the reverse; index -1 disables previous and enables next
        // whenever there is a track.
        boolean v1 = 0 < activeIndex;
        boolean v2 = activeIndex < count - 1;

        // In play mode both buttons depend only on the list being non-empty.
        if (true == dialogController.isPlayModeActive())
        {
            //
            // Enable both buttons if the list contains at least one item.
            //
            v1 = 0 < count;
            v2 = v1;
        }

        browserPanel.setPreviousSongExists(v1);
        browserPanel.setNextSongExists(v2);
    }

    public void setZoneConfig(QualityLevel qualityLevel)
    {
        // The panel always shows the requested quality, even when it equals the current one.
        browserPanel.updateQuality(qualityLevel);

        if (selectedZoneConfig != null &&
            selectedZoneConfig.equals(qualityLevel))
        {
            return;
        }

        // A real change restarts the loaded playlist at position 0.0 in the new quality.
        selectedZoneConfig = qualityLevel;

        if (null != currentPlaylist)
        {
            currentPlaylist.setCurrentItem(selectedZoneConfig);
            currentPlaylist.seek(0.0);
        }
    }

    public PlaybackComponent getPlaylist()
    {
        return currentPlaylist;
    }

    public Duid getSelectedDuidValue()
    {
        return selectedDuid;
    }

    public PlaybackProgressDisplay getPlaybackTimer()
    {
        return playbackTimer;
    }

    /**
     * Set the node manager used by the tree menu and the table.
     *
     * @param stateManager the node manager.
     */
    public void setClientState(NodesManager stateManager)
    {
        // Must run after initialize, because the context menu and the table popup menu are created
        // there.
        clientState = stateManager;
        trackContextMenu.setModel(stateManager);
        tableSelectionHandler.setPlaylist(stateManager);
    }

    public NodesManager getClientState()
    {
        return clientState;
    }

    public JComponent getFocusedComponent()
    {
        return focusedComponent;
    }

    /**
     * Return the DUID set with setLastDuid.
     *
     * @return the last DUID.
     */
    public Duid getLastDuid()
    {
        return lastDuid;
    }

    public void setLastDuid(Duid lastDuid)
    {
        this.lastDuid = lastDuid;
    }

    /**
     * Clearing categoryNode makes the next locateCategory start from the root.
     */
    public synchronized void setPendingTreePath(TreePath pendingPath)
    {
        pendingTreePath = pendingPath;
        categoryNode = null;
    }

    public synchronized void setCategoryToLocate(List children)
    {
        // The list must not be null; an empty list is kept but only logged, and locateCategory
        // then clears it.
        categoryToLocate = children;

        if (0 == categoryToLocate.size())
        {
            Debug.printMessage("WARNING categoryToLocate.size == 0",
                Debug.ErrorLevel.INFO, false);
        }

        categoryNode = null;
    }

    /**
     * Synchronized with the pending setters; off the event thread it re-posts itself and returns
     * at once, so the walk always runs on the event thread.
     */
    public synchronized void locateCategory()
    {
        //
        // Run on the UI thread context.
        //
        if (false == SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    locateCategory();
                }
            });
            return;
        }

        if (null == pendingTreePath)
        {
            return;
        }

        List categoryPath = getCategoryPath(pendingTreePath);

        // With no names queued, the names of pendingTreePath are used, unless the current
        // selection already has the same names.
        if (null == categoryToLocate)
        {
            //
            // Nothing to do if the pending path is already selected.
            //
            TreePath selected = tree.getSelectionPath();
            if (null != selected)
            {
                List selectedCategoryPath = getCategoryPath(selected);
                if (true == selectedCategoryPath.equals(categoryPath))
                {
                    return;
                }
            }

            // getCategoryPath builds a new list, so removing names below does not change
            // pendingTreePath.
            categoryToLocate = categoryPath;
            if (null == categoryToLocate)
            {
                return;
            }
        }

        // An empty list ends the locate.
        if (categoryToLocate.isEmpty())
        {
            categoryToLocate = null;
            return;
        }

        //
        // Walk down the tree, one level per call, following the names of
        // the category path.
        //
        String searchValue = (String) categoryToLocate.get(0);
        // A fresh walk starts at the model root; otherwise it continues from the node matched on
        // an earlier call.
        if (null == categoryNode)
        {
            categoryNode = (JukeboxTreeNode) tree.getModel().getRoot();
        }

        //
        // Look for a child whose name matches the next path element.
        //
        boolean matchedNode = false;
        Enumeration enumeration = categoryNode.children();
        while (enumeration.hasMoreElements())
        {
            JukeboxTreeNode element = (JukeboxTreeNode) enumeration.nextElement();
            // A child matches by its display text, and a child with a default name also matches an
            // empty name.
            matchedNode = element.toString().equals(searchValue) ||
                (element.isNameDefault() && 0 == searchValue.length());
            if (false == matchedNode)
            {
                continue;
            }

            //
            // Reduce the size of the category-to-locate list so that
            // only the unmatched portion of the tree is evaluated each
            // time.
            //
            categoryToLocate.remove(0);
            categoryNode = element;
            TreePath matchedPath =
                new TreePath(element.getPath());

            // The last name matched: the node is selected and its path becomes pendingTreePath.
            if (0 == categoryToLocate.size())
            {
                categoryNode = null;
                categoryToLocate = null;

                tree.setSelectionPath(matchedPath);
                pendingTreePath = matchedPath;
            }
            else if (false == tree.isExpanded(matchedPath))
            {
                tree.expandPath(matchedPath);
            }
            else
            {
                // The children are already shown, so the walk goes one level deeper straight away.
                locateCategory();
            }

            break;
        }

        //
        // If no node was matched, check if all the children of the
        // current node are loaded.
        //
        if (false == matchedNode)
        {
            int categoryCount = categoryNode.getChildCount();

            //
            // Count the children expected under the current node.
            //
            Duid duid = categoryNode.getData().getDuid();
            CategoryNode searchResultsNode = (CategoryNode)
                clientState.getNodeSet().duidToNode(duid);
            // The expected count is the number of category children the node manager holds for
            // this node.
            int debugCount =
                searchResultsNode.getChildList().countOfType(CategoryNode.tuid);

            if (searchResultsNode ==
                clientState.getTrackLoader().getRootNode())
            {
                // For the track loader root, the expected count is pendingRowIndex +
                // pendingOffset, for example 3 + 2 = 5; if either is -1 the expected count is -1,
                // which never equals a child count, so the walk waits.
                if (-1 == pendingRowIndex || -1 == pendingOffset)
                {
                    debugCount = -1;
                }
                else
                {
                    debugCount = pendingRowIndex + pendingOffset;
                }
            }

            //
            // Only if the child nodes are loaded is the missing node
            // determined to not exist.
            //
            if (debugCount == categoryCount)
            {
                TreePath selectedPath =
                    new TreePath(categoryNode.getPath());
                tree.setSelectionPath(selectedPath);
                categoryToLocate = null;
            }
        }
    }

    public List getSelectedCategoryPath()
    {
        return getCategoryPath(tree.getSelectionPath());
    }

    /**
     * Walks from the last component up to the model root, collecting each node's text, then
     * reverses: root > "Library" > "Rock" gives ["Library", "Rock"], and the root alone gives an
     * empty list.
     */
    public List getCategoryPath(TreePath treePath)
    {
        if (null == treePath)
        {
            return null;
        }

        List list = new LinkedList();
        Object constantRoot = tree.getModel().getRoot();
        TreePath pathElement = treePath;

        // A path that never reaches the model root is read to its first element.
        while (null != pathElement)
        {
            Object element = pathElement.getLastPathComponent();
            if (element == constantRoot)
            {
                break;
            }

            list.add(pathElement.getLastPathComponent().toString());
            pathElement = pathElement.getParentPath();
        }

        Collections.reverse(list);
        return list;
    }

    public void setLocateRequested(boolean newState)
    {
        locateRequested = newState;
    }

    public void setPendingLocateDuid(Duid duid)
    {
        pendingLocateDuid = duid;
    }

    public Duid getPendingLocateDuid()
    {
        return pendingLocateDuid;
    }

    /**
     * Update the expansion and selection state of the tree after it has
     * been repainted, and locate pending categories and nodes.
     *
     * @param tree the repainted tree.
     */
    public void onTreeRepaint(final JTree tree)
    {
        //
        // Run on the UI thread context.
        //
        if (false == SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    onTreeRepaint(tree);
                }
            });
            return;
        }

        // Nodes are marked loaded first, so the count checks in locateCategory see the repainted
        // state.
        clientState.markNodesLoaded();

        // The myLibrary node is expanded once; if it does not exist yet, the next repaint tries
        // again.
        if (!categoryExpanded)
        {
            if (expandCategoryNode())
            {
                categoryExpanded = true;
            }
        }

        // The pending row logic applies only to windows whose client is not local.
        if (!isLocalClient)
        {
            if (0 == pendingRowIndex && 0 == pendingOffset)
            {
                // Auto expansion counts as done only when a myRadio node was found; with no
                // tracks, the default category is then selected.
                if (pendingSelect && !autoExpanded && expandLiveNode())
                {
                    autoExpanded = true;

                    //
                    // Select the default category when there are no tracks.
                    //
                    if (0 == getClientState().getTrackCount())
                    {
                        selectDefaultCategory();
                    }
                }

                // selectFirstItem checks autoSelectDone itself, so extra calls are harmless.
                if (pendingExpand && !autoSelectDone)
                {
                    selectFirstItemLater();
                }
            }
            else if ((0 < pendingRowIndex || 0 < pendingOffset) &&
                !rootSelected)
            {
                expandRootLater();
            }
        }

        //
        // Live Mode
        //
        if (isLive && pendingSelect && !liveInitialized)
        {
            // Runs once per reset: the root having any children decides whether live content is
            // displayed; if not, the default category is selected, the loading display stays on
            // and the table is disabled.
            liveInitialized = true;
            liveDisplayed = 0 < clientState.getRootChildCount();

            if (!liveDisplayed)
            {
                selectDefaultCategory();
            }

            browserPanel.setLoading(!liveDisplayed);
            setTableEnabled(liveDisplayed);
        }

        // Each repaint advances any pending category walk by one level or more.
        locateCategory();

        //
        // Only carry out the locate if an explicit request was made.
        //
        if (pendingLocateDuid != null && locateRequested)
        {
            // Both the flag and the DUID are cleared before the size check, so a locate skipped
            // for a zero-sized tree is not retried.
            locateRequested = false;

            Duid duid = pendingLocateDuid;
            pendingLocateDuid = null;

            //
            // Ensure tree is fully valid and has a size.
            //
            if (tree.getWidth() <= 0 || tree.getHeight() <= 0 ||
                tree.getParent().getHeight() <= 0)
            {
                return;
            }

            // Found breadth-first, so the shallowest node with this DUID is used.
            JukeboxTreeNode treeNodeToEdit = findNodeByDuid(duid);

            if (treeNodeToEdit != null)
            {
                TreePath nodePath = new TreePath(treeNodeToEdit.getPath());

                tree.setSelectionPath(nodePath);

                //
                // Start editing the name of editable nodes.
                //
                MediaCategory nodeType = treeNodeToEdit.getNodeType();
                // Playlist items are always renamed after being located; splaylist nodes are
                // renamed only in liveMode.
                boolean editWhenLive =
                    liveMode && MediaCategory.splaylist == nodeType;

                if (MediaCategory.playlistItem == nodeType || editWhenLive)
                {
                    tree.startEditingAtPath(nodePath);
                }
            }
        }

        //
        // Clear flag that sets pending locations.
        //
        locateRequested = false;
    }

    /**
     * Expand the playlist list node and select its first playlist, on the
     * UI thread.
     */
    public void expandRootLater()
    {
        //
        // Run on the UI thread context.
        //
        if (false == SwingUtilities.isEventDispatchThread())
        {
            // Off the event thread the call is queued and this method returns before it runs;
            // exceptions from expandRoot are printed.
            try
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            expandRoot();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return;
        }
        else
        {
            expandRoot();
        }
    }

    /**
     * Expand the playlist list node of the tree and select the first
     * playlist if there is one.
     */
    protected void expandRoot()
    {
        // Uses the first listPlaylist node in breadth-first order; with none, nothing changes and
        // rootSelected stays false.
        JukeboxTreeNode rootNode = findNodeByType(MediaCategory.listPlaylist);

        if (null == rootNode)
        {
            return;
        }

        if (!rootExpanded)
        {
            //
            // Expand node containing all playlist items.
            //
            tree.expandPath(new TreePath(rootNode.getPath()));
            rootExpanded = true;
        }

        //
        // Select the first available playlist.
        //
        if (0 != rootNode.getChildCount())
        {
            JukeboxTreeNode firstChildNode =
                (JukeboxTreeNode) rootNode.getFirstChild();
            if (null != firstChildNode)
            {
                TreePath firstPlaylistPath =
                    new TreePath(firstChildNode.getPath());
                tree.setSelectionPath(firstPlaylistPath);
                rootSelected = true;
            }
        }
    }

    /**
     * Select the default category node.
     */
    public void selectDefaultCategory()
    {
        // The controller selects the node with CategoryNode.DUID_6.
        dialogController.selectSongNode(CategoryNode.DUID_6);
    }

    /**
     * Select the first category under the default category node, on the
     * UI thread.
     */
    public void selectFirstItemLater()
    {
        //
        // Run on the UI thread context.
        //
        if (false == SwingUtilities.isEventDispatchThread())
        {
            // Same dispatch pattern as expandRootLater: queued when called off the event thread,
            // run directly otherwise.
            try
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            selectFirstItem();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return;
        }
        else
        {
            selectFirstItem();
        }
    }

    /**
     * Called from selectFirstItemLater().
     */
    protected void selectFirstItem()
    {
        // Looks in the DUID_6 node for its first child of category type and selects that child's
        // tree node.
        if (autoSelectDone)
        {
            return;
        }

        CategoryNode categoryNode =
            (CategoryNode) clientState.getNodeSet()
            .duidToNode(CategoryNode.DUID_6);
        Duid duid = null;

        NodeContainer.ChildList category = categoryNode.getChildList();
        for (int i = 0; i < category.getCount(); i++)
        {
            NodeId element = category.getChild(i);
            if (element.getTuid().equals(CategoryNode.tuid))
            {
                duid = element.getDuid();
                break;
            }
        }

        // autoSelectDone is set only when the tree already contains the node, so a later repaint
        // retries until the child is shown.
        if (null != duid)
        {
            JukeboxTreeNode node = findNodeByDuid(duid);
            if (null != node)
            {
                tree.setSelectionPath(new TreePath(node.getPath()));
                autoSelectDone = true;
            }
        }
    }

    /**
     * The three expanders each expand the first node of one category type and return false when
     * the tree has no such node yet.
     */
    private boolean expandLiveNode()
    {
        JukeboxTreeNode best =
            findNodeByType(MediaCategory.myRadio);
        if (null == best)
        {
            return false;
        }

        tree.expandPath(new TreePath(best.getPath()));
        return true;
    }

    public boolean expandCategoryNode()
    {
        JukeboxTreeNode best =
            findNodeByType(MediaCategory.myLibrary);
        if (null == best)
        {
            return false;
        }

        tree.expandPath(new TreePath(best.getPath()));
        return true;
    }

    public boolean expandDefaultNode()
    {
        JukeboxTreeNode node =
            findNodeByType(MediaCategory.listPlaylist);
        if (null == node)
        {
            return false;
        }

        tree.expandPath(new TreePath(node.getPath()));
        return true;
    }

    /**
     * Breadth-first order returns the shallowest match, and the first among siblings; types are
     * compared by identity.
     */
    private JukeboxTreeNode findNodeByType(MediaCategory debugType)
    {
        JukeboxTreeNode parent = (JukeboxTreeNode) treeModel.getRoot();
        Enumeration enumeration = parent.breadthFirstEnumeration();
        while (enumeration.hasMoreElements())
        {
            JukeboxTreeNode element = (JukeboxTreeNode) enumeration.nextElement();
            if (element.getNodeType() == debugType)
            {
                return element;
            }
        }

        return null;
    }

    /**
     * Every node, the root included, must have data with a DUID, since each is read during the
     * search.
     */
    private JukeboxTreeNode findNodeByDuid(Duid duid)
    {
        JukeboxTreeNode parent = (JukeboxTreeNode) treeModel.getRoot();
        Enumeration enumeration = parent.breadthFirstEnumeration();
        while (enumeration.hasMoreElements())
        {
            JukeboxTreeNode element = (JukeboxTreeNode) enumeration.nextElement();
            if (true == element.getData().getDuid().equals(duid))
            {
                return element;
            }
        }

        return null;
    }

    /**
     * A disabled table also cannot have its columns resized.
     */
    public void setTableEnabled(boolean setting)
    {
        //
        // Enable or disable the table and the resizing of its columns.
        //
        table.setEnabled(setting);
        table.getTableHeader().setResizingAllowed(setting);
    }

    public TreeDropHandler getTreeDropHandler()
    {
        return dropHandler;
    }

    /**
     * Access the user data cookie.
     *
     * @return the current user data cookie.
     */
    public KJBClientCookie getCookie()
    {
        return cookie;
    }

    public boolean isLiveMode()
    {
        return liveMode;
    }

    public boolean isLive()
    {
        return isLive;
    }

    /**
     * Access the current status of the local client flag.
     *
     * @return the local client flag.
     */
    public boolean isLocalClient()
    {
        return isLocalClient;
    }

    /**
     * Return a flag indicating if there is a song currently available for
     * navigation through the next/previous buttons.
     *
     * @return true if navigation is possible.
     */
    public boolean canNavigate()
    {
        // Navigation needs at least one track, is refused for a selected playlist item with
        // exactly one track, and needs at least one visible item.
        if (0 == clientState.getTrackCount())
        {
            return false;
        }

        //
        // A selected playlist item with a single track cannot be navigated.
        //
        MediaCategory category = getSelectedNodeType();
        if (null != category)
        {
            if (MediaCategory.playlistItem == category &&
                1 == clientState.getTrackCount())
            {
                return false;
            }
        }

        if (0 == clientState.getVisibleItems().length)
        {
            return false;
        }

        return true;
    }

    /**
     * @return the current zone configuration attached to the live session.
     */
    public KJBLiveZoneConfiguration getLiveZoneConfiguration()
    {
        // Assumes a KJBLive is registered; resetSelectionState calls this only when isLive is set.
        ServiceRegistry registery = serviceContainer.getRegistry();
        KJBLive live = (KJBLive) registery.lookup(KJBLive.class);
        return (KJBLiveZoneConfiguration) live.getZoneConfiguration();
    }

    /**
     * Kill the frame after cleaning up all listeners and subsystems.
     */
    @Override
    public void destroy()
    {
        // The first call moves destroyState from 0 to 1 and carries on; any later call sees 1 and
        // returns.
        if (this.destroyState == 0)
        {
            synchronized (this)
            {
                if (destroyState == 0)
                {
                    destroyState = 1;
                }
            }
        }
        else if (this.destroyState == 1)
        {
            return;
        }

        // Open dialogs close before listeners are removed; the station editor exists only in live
        // mode.
        if (null != liveController)
        {
            liveController.closeEditorDialog();
        }

        dialogController.closePropertiesDialog();

        //
        // Stop listening to events originating from any user input on the
        // tree / table.
        //
        tree.removeMouseListener(treeMouseListener);
        // The controller was added to the inner tree editor, and this removes it through the
        // tree's cell editor.
        tree.getCellEditor().removeCellEditorListener(dialogController);

        tree.removeTreeWillExpandListener(treeExpandListener);
        tree.removeTreeSelectionListener(treeSelectionHandler);

        table.removeMouseListener(tableMouseListener);
        tree.removeFocusListener(focusTracker);
        table.removeFocusListener(focusTracker);
        table.removeFocusListener(focusListener);

        table.getSelectionModel().removeListSelectionListener(tableSelectionListener);

        tableModel.removeTableModelListener(tableModelListener);

        table.removeKeyListener(this.keyForwarder);
        tree.removeKeyListener(this.keyForwarder);

        tree.getDropTarget().removeDropTargetListener(dropHandler);

        // Clearing the transfer handlers stops further drags from both components.
        table.setTransferHandler(null);
        tree.setTransferHandler(null);

        progressSlider.removeMouseListener(progressMouseListener);
        progressSlider.removeMouseMotionListener(progressMotionListener);
        progressSlider.removeChangeListener(progressPositionListener);

        volumeSlider.removeChangeListener(progressChangeListener);

        // The tree editor and any file transfer manager are disposed before the base class tears
        // down the context.
        Disposer.disposeAll(new Object[]
            {
                cellEditor, fileTransferManager,
            });

        super.destroy();
    }

    /**
     * Calls activate on the outgoing session before dropping the reference; after destroy the
     * session is left alone.
     */
    public void releaseSession()
    {
        if (this.destroyState != 0)
        {
            return;
        }

        if (null != activeSession)
        {
            activeSession.activate();
            activeSession = null;
        }
    }

    /**
     * Each session shows its DUID in the table through a new handler; the root DUID gets no node
     * manager handler, and the session is activated through the service container.
     */
    public void createSession(Duid duid)
    {
        PlaylistTableHandler handler =
            new PlaylistTableHandler(table, this);
        activeSession =
            new JukeboxListModel(duid, handler);

        if (false == Root.ROOT_DUID.equals(duid))
        {
            activeSession.setJukeboxHandler(clientState);
        }

        serviceContainer.activate(activeSession);
    }

    /**
     * The old session always ends before the new one begins.
     */
    public void switchSession(Duid duid)
    {
        releaseSession();
        createSession(duid);
    }

    /**
     * Update the current tooltip to display the time at the location the
     * user is hovering at.
     *
     * @param event the mouse event on the slider.
     */
    private void updateSeekTooltip(MouseEvent event)
    {
        // The track has a 6-pixel margin at each end; positions in those margins leave the tooltip
        // unchanged.
        int offset = event.getX();

        //
        // Ignore positions outside the slider track.
        //
        if (6 > offset ||
            (progressSlider.getWidth() - 6) < offset)
        {
            return;
        }

        // Fraction along the track: with width 212 and x 56, (56 - 6) / (212 - 12) = 0.25.
        double elapsed = (offset - 6.0) / (progressSlider.getWidth() - 12);

        PlaybackComponent playlist = getPlaylist();
        if (null != playlist)
        {
            // The playlist's getElapsedSeconds value is the total: with 240, the tooltip shows 60
            // seconds at the hover point and 240 as the total, filling the %0% and %1%
            // placeholders.
            double totalTime = playlist.getElapsedSeconds();
            String toolTip =
                SkinLocale.getString(this.browserPanel.getSkinApi(),
                    SkinLocale.sliderPositionTimeId);
            toolTip =
                toolTip.replaceFirst("%0%",
                    Timestamp.formatTime((long) (elapsed * totalTime)));
            toolTip =
                toolTip.replaceFirst("%1%",
                    Timestamp.formatTime((long) totalTime));

            // The tooltip is set only when its text changes.
            if (false == toolTip.equals(progressSlider.getToolTipText()))
            {
                progressSlider.setToolTipText(toolTip);
            }
        }
    }

    public boolean isShowDetails()
    {
        return showDetails;
    }

    /**
     * An open properties dialog is locked while details are shown.
     */
    public void setShowDetails(final boolean showDetails)
    {
        this.showDetails = showDetails;
        final KJBPropertiesDialog dialog = this.dialogController.getPropertiesDialog();

        if (dialog != null)
        {
            dialog.setLocked(showDetails);
        }
    }

    /**
     * A snapshot of a table's sort: whether it is sorted, the direction and the column index.
     */
    public class TableViewState
    {
        private boolean sorted;
        private boolean ascending;
        private int sortIndex;

        public TableViewState(final boolean sorted,
            final boolean ascending, final int sortIndex)
        {
            super();
            this.applyState(sorted, ascending, sortIndex);
        }

        /**
         * Copies the three values, so the new state is independent of the one passed in.
         */
        public TableViewState(final TableViewState state)
        {
            super();
            this.applyState(
                state.sorted, state.ascending, state.sortIndex);
        }

        /**
         * Apply the values from the new table state to this table state.
         *
         * @param state the state to copy.
         */
        public void applyState(TableViewState state)
        {
            // Copies the values, not the object, so both states stay separate.
            this.applyState(state.sorted, state.ascending, state.sortIndex);
        }

        public void applyState(boolean sorted, boolean ascending, int sortIndex)
        {
            this.sorted = sorted;
            this.ascending = ascending;
            this.sortIndex = sortIndex;
        }

        public boolean isSorted()
        {
            return sorted;
        }

        public boolean isAscending()
        {
            return ascending;
        }

        public int getSortIndex()
        {
            return sortIndex;
        }

        /**
         * Update the state of the given table based on the internal state
         * values at the time of the call.
         *
         * @param sortableTable the table to update.
         */
        public void applyToTable(SortableHeaderTable sortableTable)
        {
            // Models that are not SortableModel are left unchanged; unsorted clears the sort
            // instead of sorting.
            TableModel tableModel = sortableTable.getModel();
            if (tableModel instanceof SortableModel)
            {
                SortableModel sortedModel = (SortableModel) tableModel;
                if (sorted)
                {
                    sortedModel.sortByColumn(sortIndex, ascending);
                }
                else
                {
                    sortedModel.clearSorting();
                }

                JTableHeader tableHeader = sortableTable.getTableHeader();
                TableCellRenderer renderer = tableHeader.getDefaultRenderer();

                // The header icon is set only with an IconTextCellRenderer: 2 for ascending, 1 for
                // descending, 0 for unsorted, for the saved column.
                if (renderer instanceof IconTextCellRenderer)
                {
                    int iconState;
                    if (sorted)
                    {
                        iconState = ascending ? 2 : 1;
                    }
                    else
                    {
                        iconState = 0;
                    }

                    IconTextCellRenderer cr = (IconTextCellRenderer) renderer;
                    cr.setIconState(sortIndex, iconState);
                    tableHeader.repaint();
                }
            }
        }
    }

    /**
     * Tracks drags over the tree and table: dragEnter sets dragging and drop or exit clears it,
     * and TreeSelectionHandler ignores selection changes while it is set; the tree selection saved
     * when the table starts a drag is restored on drop.
     */
    public class TreeDropHandler implements DropTargetListener, ActionListener
    {
        private TreePath dragPath;
        private boolean dragging;

        public TreeDropHandler()
        {
            super();
        }

        public void actionPerformed(ActionEvent event)
        {
            // A table action saves the tree selection at the start of a drag.
            dragPath = tree.getSelectionPath();
        }

        public void dragEnter(DropTargetDragEvent event)
        {
            dragging = true;
        }

        /**
         * Only drags over the tree are checked; a drop onto the dragged path itself is refused.
         */
        public void dragOver(DropTargetDragEvent event)
        {
            // Over the song table only the dragging flag is kept.
            if (false == ((DropTarget) event.getSource()).getComponent() instanceof JTree)
            {
                return;
            }
            JTree tree = (JTree) ((DropTarget) event.getSource()).getComponent();

            int x = event.getLocation().x, y = event.getLocation().y;
            TreePath destinationPath = tree.getPathForLocation(x, y);

            if (null == destinationPath)
            {
                return;
            }

            if (destinationPath.equals(dragPath))
            {
                event.rejectDrag();
                return;
            }

            // The type checked is that of the current tree selection, not of the node under the
            // pointer.
            MediaCategory nodeType = getSelectedNodeType();
            boolean liveEditable =
                true == liveMode && MediaCategory.splaylist == nodeType;

            if (MediaCategory.playlistItem != nodeType &&
                MediaCategory.listPlaylist != nodeType &&
                MediaCategory.nowPlaying != nodeType && 
                true != liveEditable)
            {
                event.rejectDrag();
                return;
            }

            // Allowed targets accept both move and copy.
            event.acceptDrag(DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY);
        }

        public void dropActionChanged(DropTargetDragEvent event)
        {
        }

        /**
         * The selection is restored while dragging is still true, so TreeSelectionHandler ignores
         * it and does not switch sessions; the flag is cleared afterwards.
         */
        public void drop(DropTargetDropEvent event)
        {
            //
            // Restore the tree selection path saved before the drag.
            //
            tree.setSelectionPath(dragPath);
            dragging = false;
        }

        public void dragExit(DropTargetEvent event)
        {
            dragging = false;
        }

        public boolean isDragging()
        {
            return dragging;
        }

        public TreePath getDragPath()
        {
            return dragPath;
        }

        public void setDragPath(TreePath dragPath)
        {
            this.dragPath = dragPath;
        }
    }

    /**
     * Each change of the volume slider makes one increaseVolume call.
     */
    private class ProgressSliderChangeListener implements ChangeListener
    {
        public ProgressSliderChangeListener()
        {
            super();
        }

        public void stateChanged(ChangeEvent e)
        {
            dialogController.increaseVolume();
        }
    }

    /**
     * Only plain movement updates the tooltip; drags do not.
     */
    private class SliderHoverListener implements MouseMotionListener
    {
        public SliderHoverListener()
        {
            super();
        }

        public void mouseDragged(MouseEvent e)
        {
        }

        public void mouseMoved(MouseEvent e)
        {
            updateSeekTooltip(e);
        }
    }

    /**
     * Seeking happens only when the mouse is released, after dragging.
     */
    private class SliderSeekListener implements MouseListener
    {
        public SliderSeekListener()
        {
            super();
        }

        public void mouseClicked(MouseEvent e)
        {
            // ignore
        }

        public void mouseEntered(MouseEvent e)
        {
            // ignore
        }

        public void mouseExited(MouseEvent e)
        {
            // ignore
        }

        public void mousePressed(MouseEvent e)
        {
            // ignore
        }

        public void mouseReleased(MouseEvent e)
        {
            //
            // Seek to the relative position of the slider.
            //
            int value = progressSlider.getValue();
            int max = progressSlider.getMaximum();
            int min = progressSlider.getMinimum();

            // The fraction runs from 0 at the minimum to 1 at the maximum: value 100 with range 0
            // to 400 seeks to 0.25.
            double newTime = ((double) value - min) / (max - min);

            PlaybackComponent component = getPlaylist();
            if (null != component)
            {
                component.seek(newTime);
            }
        }
    }

    /**
     * Maps the slider value to "Start", "Middle" or "End" and passes it to the panel only when it
     * changes.
     */
    private class SliderPositionListener implements ChangeListener
    {
        private String lastPosition;

        public SliderPositionListener()
        {
            super();
        }

        public void stateChanged(ChangeEvent e)
        {
            String newValue;
            int value = progressSlider.getValue();
            int max = progressSlider.getMaximum();

            if (value == progressSlider.getMinimum())
            {
                newValue = "Start";
            }
            else if (value == max)
            {
                newValue = "End";
            }
            else
            {
                newValue = "Middle";
            }

            // lastPosition is null until the first change, so that change is always passed on.
            if (null == lastPosition ||
                false == newValue.equals(lastPosition))
            {
                browserPanel.setSeekState(newValue);
                lastPosition = newValue;
            }
        }
    }

    /**
     * The live server's song interface is fetched once, when setupTable builds this listener.
     */
    private class CellEditorActionListener implements ActionListener
    {
        SongUpdater liveSettings;
        SelectionCellEditor editorComponent;

        CellEditorActionListener(SelectionCellEditor editor)
        {
            super();

            this.editorComponent = editor;
            liveSettings = KJBLiveServer.getInstance().getClientInterface();
        }

        public void actionPerformed(ActionEvent e)
        {
            // The value and editing row are read before editing stops, because JTable resets its
            // editing row to -1 once the editor is removed.
            boolean state =
                ((BooleanItem) editorComponent.getCellEditorValue()).isChecked();
            int rowIndex = table.getEditingRow();

            Duid songDuid = getDuidAtRow(rowIndex);

            TableCellEditor cellEditor = table.getCellEditor();
            if (cellEditor != null)
            {
                cellEditor.stopCellEditing();
            }

            //
            // Send the edited state of the song.
            //
            liveSettings.updateSong(songDuid, state);
        }
    }

    private class TableDoubleClickListener implements MouseListener
    {
        public TableDoubleClickListener()
        {
            super();
        }

        /**
         * A double click re-runs an active live search; otherwise the controller starts playback.
         */
        public void mouseClicked(MouseEvent e)
        {
            int clickCount = e.getClickCount();
            if (1 < clickCount)
            {
                if (isLive && searchTableController.isSearchActive())
                {
                    searchTableController.rerunSearch();
                }
                else
                {
                    dialogController.activatePlayback();
                }
            }
        }

        public void mouseEntered(MouseEvent e)
        {
            // ignore
        }

        public void mouseExited(MouseEvent e)
        {
            // ignore
        }

        public void mousePressed(MouseEvent e)
        {
            // ignore
        }

        public void mouseReleased(MouseEvent e)
        {
            // ignore
        }
    }

    private class TreeMouseListener implements MouseListener
    {
        public TreeMouseListener()
        {
            super();
        }

        /**
         * A double click on empty space does nothing.
         */
        public void mouseClicked(MouseEvent event)
        {
            final InstanceTree tree = (InstanceTree) event.getSource();
            final int selRow = tree.getRowForLocation(event.getX(), event.getY());
            if (-1 == selRow)
            {
                return;
            }

            //
            // Run playback operation only against double click events.
            //
            if (1 < event.getClickCount())
            {
                Duid duid = getSelectedDuid();
                // A top-level node, with a path of two components, plays only when it is the
                // now-playing category.
                if (false == clientState.getNowPlayingCategory().getDuid().equals(duid) &&
                    2 == tree.getSelectionPath().getPathCount())
                {
                    return;
                }

                dialogController.playFocusedSong();
            }
        }

        public void mouseEntered(MouseEvent e)
        {
            // ignore
        }

        public void mouseExited(MouseEvent e)
        {
        }

        /**
         * The menu is built from the selection, so the row under the pointer is selected before
         * the menu is shown.
         */
        public void mousePressed(MouseEvent event)
        {
            //
            // Show the context menu if this event is the popup trigger on
            // the given platform.
            //
            if (event.isPopupTrigger())
            {
                // The menu is built for the selection, so the row under the pointer is selected
                // first.
                final int selRow = tree.getRowForLocation(event.getX(), event.getY());
                if (-1 != selRow)
                {
                    tree.setSelectionRow(selRow);
                }
                tree.requestFocus();
                showPopupMenu(event);
            }
        }

        /**
         * Releasing ends any name edit; a release on empty space clears the selection and releases
         * the session, so the table stops showing the old category.
         */
        public void mouseReleased(MouseEvent event)
        {
            final InstanceTree tree = (InstanceTree) event.getSource();
            final int selRow = tree.getRowForLocation(event.getX(), event.getY());
            if (tree.isEditing())
            {
                tree.stopEditing();
            }
            if (-1 != selRow)
            {
                tree.setSelectionRow(selRow);
            }
            else
            {
                tree.clearSelection();                
                releaseSession();
            }

            //
            // Show the context menu if this event is the popup trigger on
            // the given platform.
            //
            if (event.isPopupTrigger())
            {
                tree.requestFocus();
                showPopupMenu(event);
            }
            
            handleExpandClick(event);
        }

        /**
         * The menu shows the items for its default state at the pointer position.
         */
        private void showPopupMenu(MouseEvent event)
        {
            // The items are shown for the menu's default state before the menu is shown.
            int recordType = trackContextMenu.getDefaultState();
            trackContextMenu.updateVisibleItems(recordType);
            trackContextMenu.showPopup(((Component) event.getSource()),
                event.getX(), event.getY());
        }

        /**
         * Expand a collapsed node on click, and toggle the expand state
         * when the click was on the icon area of an expanded node.
         *
         * @param event the mouse event on the tree.
         */
        private void handleExpandClick(MouseEvent event)
        {
            // A collapsed folder expands on any click on its row; an expanded one is changed only
            // by a click inside the icon bounds from the renderer.
            InstanceTree tree = (InstanceTree) event.getSource();
            int selRow = tree.getRowForLocation(event.getX(), event.getY());
            if (-1 == selRow)
            {
                return;
            }

            TreePath path = tree.getPathForRow(selRow);
            JukeboxTreeNode node = (JukeboxTreeNode) path.getLastPathComponent();
            boolean isLeaf = tree.getModel().isLeaf(node);
            boolean isExpanded = tree.isExpanded(path);

            if (false == isLeaf && false == isExpanded)
            {
                tree.expandPath(path);
                return;
            }

            Rectangle rowBounds = tree.getRowBounds(selRow);

            //
            // Only handle clicks within the icon bounds returned by the
            // renderer.
            //
            Rectangle expandGetAreadint =
                treeCellRenderer.getIconBounds(
                    tree, node, isExpanded, isLeaf);
            if (null == expandGetAreadint)
            {
                return;
            }

            //
            // The incoming x/y locations are absolute within the component, so
            // adjust them to match row-only bounds.
            //
            int eventXRel = event.getX() - rowBounds.x;
            // Row-relative coordinates: with the row at x 20 and a click at x 35, eventXRel is 15,
            // which must lie within the icon's x range.
            int eventYRel = event.getY() - rowBounds.y;

            boolean xMatch =
                (expandGetAreadint.x <= eventXRel) &&
                (eventXRel <= (expandGetAreadint.x + expandGetAreadint.width));

            boolean yMatch =
                (expandGetAreadint.y <= eventYRel) &&
                (eventYRel <= (expandGetAreadint.y + expandGetAreadint.height));

            //
            // Toggle expand/collapse state.
            //
            if (xMatch && yMatch && false == isLeaf)
            {
                if (false == isExpanded)
                {
                    tree.expandPath(path);
                }
                else
                {
                    tree.collapsePath(path);
                }
            }
        }
    }

    private class TreeSelectionHandler implements TreeSelectionListener
    {
        public TreeSelectionHandler()
        {
            super();
        }

        /**
         * Change the current browser view to the given node. Update displayed
         * contents to fit the new category.
         *
         * @param event the tree selection event.
         */
        public void valueChanged(TreeSelectionEvent event)
        {
            //
            // Ignore tree selection events caused during drag operations.
            // Since Java 1.6.0 the stack trace is also checked for dragEnter().
            //
            boolean drag;
            // Selection changes during a drag are ignored, so hovering over tree nodes does not
            // switch sessions.
            drag = dropHandler.isDragging();
            if (false == drag)
            {
                String version = System.getProperty("java.version");
                // Since Java 1.6.0 a drag entering the tree selects the node under it before the
                // drop handler hears of the drag, so the current stack trace is searched for
                // dragEnter as a second sign that a drag is in progress. On 1.5 only the drop
                // handler flag is used.
                if (false == version.startsWith("1.5"))
                {
                    drag = Debug.getFullStackTrace().contains("dragEnter");
                }
            }

            if (true == drag)
            {
                return;
            }

            TreePath oldPath = event.getPath();
            TreePath selectionPath = event.getNewLeadSelectionPath();

            if (null == selectionPath)
            {
                return;
            }

            // getPath returns the first path the event changed, which is stored as the pending
            // path for later locates.
            pendingTreePath = oldPath;

            //
            // Determine the category type of the selected element.
            //
            JukeboxTreeNode selectedEntry =
                (JukeboxTreeNode) selectionPath.getLastPathComponent();
            if (true == selectedEntry.isRoot())
            {
                return;
            }

            MediaCategory nodeType =
                selectedEntry.getNodeType();
            Duid selectionDuid = selectedEntry.getData().getDuid();

            // A selection of the node the session already shows keeps that session.
            if (null != activeSession)
            {
                if (activeSession.getRootDuid().equals(selectionDuid))
                {
                    return;
                }

                releaseSession();
            }

            // findMusic nodes update the search controller and get no session.
            if (nodeType.equals(MediaCategory.findMusic))
            {
                searchTableController.updateSelection();
            }
            else
            {
                createSession(selectionDuid);
            }

            //
            // Enable or disable the table for the selected category.
            //
            if (nodeType.equals(MediaCategory.searchResults))
            {
                boolean emptySearchResult = 0 >= clientState.getSearchCount();
                setTableEnabled(!emptySearchResult);
            }
            else if (nodeType.equals(MediaCategory.findMusic))
            {
                boolean emptySearchResult =
                    0 >= searchTableController.getResultCount();
                setTableEnabled(!emptySearchResult);
            }
            else if (isLive)
            {
                setTableEnabled(liveDisplayed);
                searchTableController.setColumnLayout(true, true);
            }
            else
            {
                setTableEnabled(true);
            }

            //
            // Restore table state based on the current selection.
            //
            if (MediaCategory.nowPlaying == nodeType)
            {
                cachedTableState.applyToTable(table);
            }
            else
            {
                defaultTableState.applyToTable(table);
            }

            if (null == currentPlaylist)
            {
                browserPanel.setPlayerState("Unloaded");
            }

            //
            // Update the panel based on the type of the selected node.
            //
            browserPanel.updateTreeSelection(nodeType);

            //
            // Enable the list actions for album, artist and genre nodes,
            // and for playlists that have children.
            //
            boolean dbIsCatParent = false;
            // Album, artist and genre always enable the list actions; playlists enable them only
            // when the track loader counts children for them.
            if (MediaCategory.album == nodeType ||
                MediaCategory.artist == nodeType ||
                MediaCategory.genre == nodeType)
            {
                dbIsCatParent = true;
            }

            if (MediaCategory.playlistItem == nodeType ||
                MediaCategory.splaylist == nodeType)
            {
                boolean dbHasChildren =
                    0 < clientState.getTrackLoader().getChildCount(selectionDuid);
                if (dbHasChildren)
                {
                    dbIsCatParent = true;
                }
            }

            browserPanel.setSongExists(dbIsCatParent);

            return;
        }
    }

    private class TableSelectionListener implements ListSelectionListener
    {
        public TableSelectionListener()
        {
            super();
        }

        /**
         * Update the button state from the selection in the song table.
         *
         * @param event the list selection event.
         */
        public void valueChanged(ListSelectionEvent event)
        {
            // val stays false when the event has no first index; otherwise it reflects whether any
            // row is selected.
            boolean val;

            if (-1 == event.getFirstIndex())
            {
                val = false;
            }
            else
            {
                //
                // Check whether the selection has something in it.
                //
                val = -1 != table.getSelectedRow();
            }

            browserPanel.setTableSelectionExists(val);
            // When the selection empties while the table has focus, the table is set as the active
            // component again.
            if (false == val &&
                getFocusedComponent() == table)
            {
                browserPanel.setActiveComponent(focusedComponent);
            }
        }
    }

    private class TableModelChangeListener implements TableModelListener
    {
        public TableModelChangeListener()
        {
            super();
        }

        /**
         * Any model change sets the list actions from the row count and overwrites the value the
         * tree selection set.
         */
        public void tableChanged(TableModelEvent event)
        {
            //
            // Enable the list actions if the table has at least one row.
            //
            boolean val = 0 < table.getRowCount();
            browserPanel.setSongExists(val);
        }
    }

    private class TreeExpandListener implements TreeWillExpandListener
    {
        public TreeExpandListener()
        {
            super();
        }

        /**
         * Only category nodes, matched by identity of their type id, cancel loading on collapse;
         * no collapse is vetoed.
         */
        public void treeWillCollapse(TreeExpansionEvent event)
            throws ExpandVetoException
        {
            JukeboxTreeNode component =
                (JukeboxTreeNode) event.getPath().getLastPathComponent();
            if (CategoryNode.tuid == component.getData().getTuid())
            {
                component.cancelLoad();
            }
        }

        /**
         * Expanding a category node starts loading its children through the service container;
         * other nodes open without loading.
         */
        public void treeWillExpand(TreeExpansionEvent event)
            throws ExpandVetoException
        {
            JukeboxTreeNode component =
                (JukeboxTreeNode) event.getPath().getLastPathComponent();
            if (CategoryNode.tuid == component.getData().getTuid())
            {
                JTree tree = (JTree) event.getSource();
                component.loadChildren(serviceContainer, KJBClientGui.this,
                    tree, browserPanel);
            }
        }
    }

    private class FocusTrackingListener implements FocusListener
    {
        public FocusTrackingListener()
        {
            super();
        }

        /**
         * focusedComponent becomes the tree or table that gained focus; tree focus also refreshes
         * the panel for the selected category.
         */
        public void focusGained(FocusEvent event)
        {
            focusedComponent = (JComponent) event.getSource();
            browserPanel.setActiveComponent(focusedComponent);

            if (focusedComponent == tree)
            {
                MediaCategory category = getSelectedNodeType();
                browserPanel.updateTreeSelection(category);
            }
        }

        public void focusLost(FocusEvent event)
        {
            // intentionally empty.
        }
    }

    private class FocusPropertyListener implements FocusListener
    {
        public FocusPropertyListener()
        {
            super();
        }

        /**
         * The skin frame component gets the text "true" or "false", so the skin can reflect table
         * focus.
         */
        public void focusGained(FocusEvent event)
        {
            table.getFrameComponent().putProperty("focus", "true");
            return;
        }

        public void focusLost(FocusEvent event)
        {
            table.getFrameComponent().putProperty("focus", "false");
            return;
        }
    }

    private class KeyForwardListener implements KeyListener
    {
        public KeyForwardListener()
        {
            super();
        }

        public void keyReleased(KeyEvent event)
        {
            // ignore
        }

        public void keyTyped(KeyEvent event)
        {
            // ignore
        }

        /**
         * Only key presses reach the skin context; releases and typed keys are dropped.
         */
        public void keyPressed(KeyEvent event)
        {
            KJBClientGui.this.skinContext.dispatchKey(event);
        }
    }
}
