/*
 * Builds and drives a two-pane file transfer window: a local explorer and a remote explorer side
 * by side above a transfer queue table, held in two splitters, with status lines along the bottom.
 * The constructor chooses embedded or standalone mode from the creator object in the window data.
 * start then builds the views, wires the dividers and, in standalone mode, initialises the command
 * handler, requests a browse and restores the saved layout. Incoming transfer data enters through
 * handleCommand, which routes by command number to the listing, init-check and browse handlers.
 * These move work to the GUI thread and feed handleReceive and handleStatus, which update the
 * remote explorer and the status lines. The viewMode field, changed by the table focus listeners,
 * decides which explorer handleStatus refreshes and which side setRemoteView changes.
 */
package qnext.external.services.file.client.gui;

import com.qnext.skin.InstanceSplitter;
import com.qnext.skin.SkinWindow;
import com.qnext.utility.Toolbox;

import java.awt.Container;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

import qnext.external.services.common.gui.StatusLines;
import qnext.external.services.common.gui.skin.SkinClientBase;
import qnext.external.services.common.gui.skin.SkinKeys;
import qnext.external.services.common.gui.skin.SkinTableUtil;
import qnext.external.services.common.gui.skin.SkinToolbar;
import qnext.external.services.table.selection.CellSelectionTable;
import qnext.external.services.logging.DebugLog;
import qnext.external.services.file.FileShareConfiguration;
import qnext.external.services.file.FileShareService;
import qnext.external.services.file.client.ClientCallback;
import qnext.external.services.file.client.ClientConfiguration;
import qnext.external.services.file.client.gui.live.LiveActionHandler;
import qnext.external.services.file.client.gui.live.LiveActionTarget;
import qnext.external.services.file.client.gui.live.LiveComponents;
import qnext.external.services.file.client.gui.live.LiveComponentsBase;
import qnext.external.services.file.client.logic.CommandHandler;
import qnext.external.services.file.client.logic.KFSTransferPairData;
import qnext.external.services.file.client.logic.TransferCallback;
import qnext.external.services.file.client.logic.transferqueue.TransferStatistics;
import qnext.external.services.file.common.FileSettings;
import qnext.external.services.file.common.FileShareModule;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.KInitMessage;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.OperationCallback;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.message.VersionCheck;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.gui.TransferDialogs;
import qnext.external.services.file.common.gui.TransferSkinKeys;
import qnext.external.services.file.common.gui.debug.StorageMonitor;
import qnext.external.services.file.common.gui.browse.Explorer;
import qnext.external.services.file.common.gui.browse.FileIcons;
import qnext.external.services.file.common.gui.browse.LocalExplorer;
import qnext.external.services.file.common.gui.explorer.LocalExplorerModel;
import qnext.external.services.file.common.gui.browse.RemoteExplorer;
import qnext.external.services.file.common.operation.StatsCounter;
import qnext.external.services.file.common.transfer.TransferView;
import qnext.external.services.file.common.window.WindowData;
import qnext.external.services.lib.external.util.HostInfo;
import qnext.external.services.lib.external.util.events.data.DataListener;
import qnext.external.services.lib.external.util.lifecycle.ListStateListener;
import qnext.external.services.lib.external.util.lifecycle.Releaser;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.external.services.lib.external.util.text.StringUtil;
import qnext.services.DefaultClient;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

/**
 * Main GUI client part for FileShare module
 */
public class DualPanelClient extends SkinClientBase implements ListStateListener, TransferView {
    /**
     * No explorer view
     */
    public final static int VIEW_NONE = 0;

    /**
     * Default view
     */
    public final static int VIEW_DEFAULT = 0;

    /**
     * Local side view
     */
    public final static int VIEW_LOCAL = 1;

    /**
     * Remote side view
     */
    public final static int VIEW_REMOTE = 2;

    /**
     * Queue view
     */
    public final static int VIEW_QUEUE = 3;

    /**
     * Explorer local
     */
    private Explorer leftExplorer;

    /**
     * Explorer remote
     */
    private RemoteExplorer rightExplorer;

    /**
     * Splitter between explorers and queue
     */
    private InstanceSplitter mainSplitter;

    /**
     * Splitter between local and remote explorers
     */
    private InstanceSplitter localRemoteSplitter;

    /**
     * Main panel for both explorers
     */
    public JPanel mainPanel;

    /**
     * Client file share gui handler
     */
    private FileGuiClientCmd guiHandler;

    /**
     * Queue of transfer operations
     */
    private TransferCallback transferQueue;

    /**
     * Callback to main module
     */
    private final ClientCallback clientCallback;

    /**
     * Identification of the server storage
     */
    private final String storageId;

    /**
     * Handler for explorer actions
     */
    private ActionManager actions;

    /**
     * Table with transfer process list
     */
    private TransferTablePanel queuePanel;

    /**
     * Skin manager of this application
     */
    private SkinAPI skinApi;

    /**
     * Base API of this application
     */
    private final BaseAPI baseApi;

    /**
     * Number of focusable views (local, remote, queue)
     */
    private static final int VIEW_COUNT = 3;

    /**
     * Embedded application flag
     */
    private boolean embedded;

    /**
     * Current view mode: local, remote or queue
     */
    private int viewMode = VIEW_DEFAULT;

    /**
     * GUI factory
     */
    private LiveComponentsBase mainWindow;

    /**
     * @see #configureDividers()
     */
    private DividerListener dividerListener;

    /**
     * Listener for toolbar and panel actions
     */
    ExplorerActions explorerListener;

    /**
     * Main frame
     */
    private JFrame frame;

    /**
     * Status lines, located on bottom of window
     */
    private StatusLines statusLines;

    /**
     * Resolved once when the class loads and shared by all instances; it is only read by
     * handleStatus, which puts it into the access-denied status message.
     */
    private static final String hostName = HostInfo.getHostName();

    /**
     * Command handler passed on creation
     */
    private CommandHandler commandHandler;

    /**
     * Transfer panel handler
     */
    private TransferPanelHandler explorerPanel;

    /**
     * Loaded client configuration
     */
    private ClientConfiguration clientConfig;

    /**
     * Toolbar component
     */
    private SkinToolbar toolbar;

    /**
     * Template for queue status
     */
    public static String queueStatusFormat;

    /**
     * Template for queue speed
     */
    public static String queueSpeedFormat;

    /**
     * Template for queue detail
     */
    public static String queueDetailFormat;

    /**
     * Template for total size status
     */
    public static String localSizeFormat;

    /**
     * Template for selected size status
     */
    public static String remoteSizeFormat;

    /**
     * Template for total status detail
     */
    public static String localDetailFormat;

    /**
     * Template for selected status detail
     */
    public static String remoteDetailFormat;

    /**
     * This label and the other queue and status strings below are static, so each standalone
     * buildViews call overwrites them for every instance; updateQueueStatus reads them when it
     * composes the queue detail lines.
     */
    public static String queueFilesLabel;

    public static String queueFoldersLabel;

    public static String queueBytesLabel;

    public static String queueSkippedLabel;

    public static String queueErrorLabel;

    public static String queueWarningLabel;

    public static String queueRetryLabel;

    /**
     * This string and the other local and remote status strings below are composed in buildViews
     * from the localized copy, move, rename, allowed and view labels, joined with commas and
     * spaces.
     */
    public static String localStatusText;

    public static String localStatusFormat;
    public static String localStatusFull;

    public static String remoteStatusText;

    public static String remoteStatusFormat;

    public static String remoteStatusFull;

    /**
     * Initial local/remote divider location
     */
    private final double localRemoteDividerRatio = 0.5;

    /**
     * Initial main divider location
     */
    private final double mainDividerRatio = 0.70;

    /**
     * Current local status text cache
     */
    private String localStatusCache = "";

    /**
     * Current remote status text cache
     */
    private String remoteStatusCache = "";

    /**
     * Embedded or not depends on the creation object type:
     * <br> - FileShareConfiguration: embedded application as part of Framework;
     * <br> - DefaultClient: separate pair module
     *
     * @param winData        package of gui components for this window
     * @param clientCallback callback to main module
     * @param commandHandler command handler
     * @param storageId      identification of the server storage
     * @param baseApi        base API of this application
     */
    public DualPanelClient(WindowData winData, ClientCallback clientCallback, CommandHandler commandHandler, String storageId, BaseAPI baseApi) {
        // The command handler is only stored here; start later passes it to buildViews for the
        // remote explorer and to guiHandler.init.
        this.clientCallback = clientCallback;
        this.commandHandler = commandHandler;
        this.storageId = storageId;

        // The panel from the window data becomes the skin content pane in buildViews and is also
        // the parent component for the transfer dialog in runTransfer.
        mainPanel = (JPanel) winData.get(FileSettings.KEY_PANEL);
        // The runtime type of the creator object, not a flag, decides the mode; embedded stays
        // false unless the first branch runs.
        Object userData = winData.get(FileSettings.KEY_CREATOR);
        if (userData instanceof FileShareConfiguration) {
            //Embedded module: we are part of Framework
            embedded = true;
            // baseApi is a final field, so each branch that completes normally must assign it; the
            // throwing branch needs no assignment.
            this.baseApi = baseApi;
            // In embedded mode the skin API is taken from the framework configuration rather than
            // from the window data.
            skinApi = ((FileShareConfiguration) userData).getAPI().skin;
        }
        else if (userData instanceof DefaultClient) {
            //Pair module: we are separate Client application
            skinApi = (SkinAPI) winData.get(FileSettings.KEY_SKIN);
            // In standalone mode the skin API must already be in the window data under KEY_SKIN.
            this.baseApi = baseApi;
        }
        else {
            // Any other creator type aborts construction, and so does a missing creator, because
            // instanceof is false for null.
            throw new IllegalStateException("Invalid creation object: " + userData);
        }

        // guiHandler is created only in standalone mode and stays null when embedded; stop checks
        // for that before calling destroy.
        if (false == embedded) {
            // The command object gets this client so that it can call back into the window.
            guiHandler = new FileGuiClientCmd(this);
        }
    }

    /**
     * Build the GUI components
     */
    private void buildViews(CommandHandler handler) {
        // The live component factory owns the skin context; the context gets the skin API and the
        // content pane before any layout is built, and the frame it returns is later handed to
        // guiHandler.init.
        mainWindow = new LiveComponents();
        skinBuilder = mainWindow.getSkinContext();
        skinBuilder.setSkinAPI(skinApi);
        skinBuilder.setContentPane(mainPanel);
        mainWindow.setFrameType(2);
        frame = skinBuilder.getFrame();

        // The embedded branch builds only the compact layout and creates no explorers, queue
        // panel, status lines or action manager, so those fields stay null in embedded mode.
        if (true == embedded) {
            //embedded configuration
            mainWindow.buildLayout();
            mainWindow.setFullMode(false);
        }
        else {
            // The toolbar handler is registered as the skin callback and forwards its actions to
            // ExplorerActions; both are wired before buildLayout runs.
            toolbar = new LiveActionHandler();
            skinBuilder.setCallback(toolbar);

            explorerListener = new ExplorerActions();
            toolbar.setTarget(explorerListener);
            mainWindow.buildLayout();
            mainWindow.setFullMode(true);
            final LiveComponents live = (LiveComponents)mainWindow;
            // These four line ids must match the literal ids used by the status methods further
            // down, so a changed prefix has to be changed there as well.
            final String statusFieldGroup = "PLFTCLNT_LIVE.";
            String[] detailLinesPaths = {
                statusFieldGroup + "StatusLineMessage",
                statusFieldGroup + "StatusLineLocal",
                statusFieldGroup + "StatusLineQueue",
                statusFieldGroup + "StatusLineRemote",
            };
            // The anonymous subclass resolves text keys through TransferSkinKeys against the
            // owner's skin instead of the default lookup.
            statusLines = new StatusLines(mainWindow, detailLinesPaths) {
                @Override
                public String getText(Integer key) {
                    return TransferSkinKeys.getString(owner.getSkin(), key);
                }
            };
            // The static templates are filled here and are read through MessageFormat by
            // updateTransferStatus and updateQueueStatus, so those methods rely on this block
            // having run.
            queueSpeedFormat = statusLines.getText(TransferSkinKeys.QUEUE_SPEED_FORMAT);
            queueStatusFormat = statusLines.getText(TransferSkinKeys.QUEUE_STATUS_FORMAT);
            queueDetailFormat = statusLines.getText(TransferSkinKeys.QUEUE_DETAIL_FORMAT);
            localSizeFormat = statusLines.getText(TransferSkinKeys.LOCAL_SIZE_FORMAT);
            remoteSizeFormat = statusLines.getText(TransferSkinKeys.REMOTE_SIZE_FORMAT);
            localDetailFormat = statusLines.getText(TransferSkinKeys.LOCAL_DETAIL_FORMAT);
            remoteDetailFormat = statusLines.getText(TransferSkinKeys.REMOTE_DETAIL_FORMAT);
            queueFilesLabel = statusLines.getText(TransferSkinKeys.QUEUE_FILES);
            queueFoldersLabel = statusLines.getText(TransferSkinKeys.QUEUE_FOLDERS);
            queueBytesLabel = statusLines.getText(TransferSkinKeys.QUEUE_BYTES);
            queueSkippedLabel = statusLines.getText(TransferSkinKeys.QUEUE_SKIPPED);
            queueErrorLabel = statusLines.getText(TransferSkinKeys.QUEUE_ERRORS);
            queueWarningLabel = statusLines.getText(TransferSkinKeys.QUEUE_WARNINGS);
            queueRetryLabel = statusLines.getText(TransferSkinKeys.QUEUE_RETRIES);
            // explorerPanel is read straight from the field here, not through getExplorerPanel, so
            // the following initViews call needs it to have been created by an earlier
            // getExplorerPanel call.
            queuePanel = new TransferTablePanel(guiHandler, mainWindow, explorerPanel);
            explorerPanel.initViews(mainWindow, queuePanel);
            // The local explorer wraps the window's local selection table; guiHandler is attached
            // right after construction.
            leftExplorer = new LocalExplorer(mainWindow, mainWindow.getLocalSelection(), baseApi);
            leftExplorer.setGuiHandler(guiHandler);

            Icon fileLargeIcon = live.getFileLargeIcon();
            Icon folderLargeIcon = live.getFolderClosedLargeIcon();
            Icon folderDownloadLargeIcon = live.getFolderDownloadIcon();
            Icon folderUpDownloadLargeIcon = live.getFolderUpDownloadIcon();
            Icon folderUpDownloadOverwriteLargeIcon = live.getFolderUpDownloadOverwriteIcon();
            Icon folderUploadLargeIcon = live.getFolderUploadIcon();
            Icon disabledIcon = live.getDisabledIcon();
            Icon folderIcon = live.getFolderClosedIcon();
            int initialColumn;

            // The default sort column of the local model is applied to the local view here and to
            // the remote view further down, so both panes start sorted by the same column index.
            initialColumn = ((LocalExplorerModel)leftExplorer.getModel()).getDefaultSortColumn();
            leftExplorer.getView().sortByColumn(initialColumn);
            leftExplorer.applySettings();
            // The tooltip client property is cleared on both selection tables; the remote table
            // also gets an empty tooltip text.
            mainWindow.getLocalSelection().putClientProperty("ToolTipText", null);

            CellSelectionTable table = mainWindow.getRemoteSelection();
            table.setToolTipText("");
            table.putClientProperty("ToolTipText", null);
            // The remote explorer receives the command handler given to buildViews, which is the
            // one passed to the constructor.
            rightExplorer = new RemoteExplorer(handler, live, table, baseApi);
            rightExplorer.setGuiHandler(guiHandler);

            // The localized operation labels are only used to compose the static local and remote
            // status strings below.
            String copyText = mainWindow.getSkinContext().getLocalizedString(TransferSkinKeys.LABEL_COPY);
            String moveText = mainWindow.getSkinContext().getLocalizedString(TransferSkinKeys.LABEL_MOVE);
            String renameText = mainWindow.getSkinContext().getLocalizedString(TransferSkinKeys.LABEL_RENAME);
            String allowedText = mainWindow.getSkinContext().getLocalizedString(TransferSkinKeys.LABEL_ALLOWED);
            String viewText = mainWindow.getSkinContext().getLocalizedString(TransferSkinKeys.LABEL_VIEW);
            // Each string is label words plus the allowed label; for example, with labels Copy,
            // Move and allowed, localStatusFormat becomes "Copy, Move allowed".
            localStatusText = copyText + " " + allowedText;
            localStatusFormat = copyText + ", " + moveText + " " + allowedText;
            localStatusFull = copyText + ", " + moveText + ", " + renameText + " " + allowedText;
            remoteStatusText = moveText + " " + allowedText;
            remoteStatusFormat = moveText + ", " + renameText + " " + allowedText;
            remoteStatusFull = viewText + " " + allowedText;

            // FileIcons is set through static setters, so these icons apply to every explorer that
            // reads them; the small file icon is the window's disabled icon.
            FileIcons.setFileIconSmall(disabledIcon);
            FileIcons.setFileIconLarge(fileLargeIcon);
            FileIcons.setFolderIconSmall(folderIcon);
            FileIcons.setFolderIconLarge(folderLargeIcon);
            FileIcons.setFolderDownloadIcon(folderDownloadLargeIcon);
            FileIcons.setFolderUpDownloadIcon(folderUpDownloadLargeIcon);
            FileIcons.setFolderOverwriteIcon(folderUpDownloadOverwriteLargeIcon);
            FileIcons.setFolderUploadIcon(folderUploadLargeIcon);

            // Settings are applied to the remote explorer before it is sorted, the reverse of the
            // order used for the local side.
            rightExplorer.applySettings();
            rightExplorer.getView().sortByColumn(initialColumn);

            // Explorers are linked to each other so either side can address the opposite side as
            // the transfer target.
            leftExplorer.setPeer(rightExplorer);
            rightExplorer.setPeer(leftExplorer);

            // The action manager collects both explorers' actions, so it is created only after
            // both exist; until then actions is null, and isLocalActive, isRemoteActive,
            // refreshPanels and the ExplorerActions add, remove and clear callbacks do nothing.
            actions = new ActionManager(guiHandler, live);
            actions.setLocalActions(leftExplorer.getActions());
            actions.setRemoteActions(rightExplorer.getActions());

            // The focus policy constructor reads all three tables, so it is installed only after
            // the explorers and the queue panel exist.
            installFocusPolicy();
            // One listener serves all three tables and maps the table that gained focus to a view
            // mode; focus on any other component leaves viewMode unchanged.
            FocusAdapter fl = new FocusAdapter() {
                public void focusGained(FocusEvent e1) {
                    if (e1.getComponent().equals(queuePanel.getTable())) {
                        setViewMode(VIEW_QUEUE);
                    }
                    else if (e1.getComponent().equals(leftExplorer.getTable())) {
                        setViewMode(VIEW_LOCAL);
                    }
                    else if (e1.getComponent().equals(rightExplorer.getTable())) {
                        setViewMode(VIEW_REMOTE);
                    }
                }
            };
            leftExplorer.getTable().addFocusListener(fl);
            rightExplorer.getTable().addFocusListener(fl);
            queuePanel.getTable().addFocusListener(fl);

            // Full mode is set a second time after the focus listeners are attached.
            mainWindow.setFullMode(true);
        }
    }

    /**
     * Initiate default settings and update views
     */
    public void start() {
        // Trace output only; it does not change the startup path.
        if (DebugFlags.TRACE_INIT) {
            DebugLog.print(DebugFlags.CLIENT_CHANNEL, "=====================");
            DebugLog.print(DebugFlags.CLIENT_CHANNEL, "-> Client request init");
        }
        // Views must be built before configureDividers, because the splitters come from the layout
        // that buildViews creates.
        buildViews(commandHandler);
        configureDividers();

        if (false == embedded) {
            // The queue controller is only available once buildViews has created the queue panel.
            guiHandler.init(commandHandler, queuePanel.getController(), skinApi, frame);
            // Called for its side effect: viewMode is still VIEW_DEFAULT (0) at startup, which
            // differs from VIEW_LOCAL, so the local view is activated; the returned flag is
            // ignored.
            isLocalActive();
            // The remote explorer is given a CONNECT status before the browse request goes out.
            rightExplorer.showStatus(new KMessageStatus(OperationType.CONNECT, null, 104));
            guiHandler.requestBrowse();

            // The remote table stays hidden until handleOperationNoticeOrStatus is called with
            // receiveAfter set to true.
            rightExplorer.getTable().setVisible(false);
            // Saved layout is restored from clientConfig, so setClientConfig has to be called
            // before start.
            importGuiState(clientConfig);
        }
    }

    /**
     * Stop application and release resources
     */
    public void stop() {
        // Null in embedded mode, where no command object exists.
        if (null != guiHandler) {
            guiHandler.destroy();
        }
    }

    /**
     * Add listener to changing divider properties
     */
    private void configureDividers() {
        // The listener revalidates the window whenever the main splitter fires a property change.
        dividerListener = new DividerListener();
        mainSplitter = mainWindow.getMainSplitter();
        mainSplitter.addPropertyChangeListener(dividerListener);
        localRemoteSplitter = mainWindow.getLocalRemoteSplitter();
        // The fixed ratios (0.5 and 0.70) give the first layout; in standalone mode importGuiState
        // may then replace them with saved integer positions.
        localRemoteSplitter.setDividerLocation(localRemoteDividerRatio);
        mainSplitter.setDividerLocation(mainDividerRatio);

        // In embedded mode both splitters are disabled so that the user cannot move them.
        if (true == embedded) {
            // Not movable for plugin
            mainSplitter.setEnabled(false);
            localRemoteSplitter.setEnabled(false);
        }
        else {
            // Only the standalone local table loses its border.
            leftExplorer.getTable().setBorder(null);
        }
        // installKeyListeners checks the same flag again and also requires standalone mode.
        if (DebugFlags.DEBUG_KEYS) {
            installKeyListeners();
        }
    }

    /**
     * Revalidate and repaint the skin content pane
     */
    @Override
    public void revalidateWindow() {
        // mainWindow is null until buildViews runs, and the divider listener or other callers may
        // call this earlier or after teardown.
        if (null != mainWindow) {
            SkinWindow cp = (SkinWindow) mainWindow.getSkinPane();
            cp.revalidate();
            cp.repaint();
        }
    }

    public void onShow() {
    }

    /**
     * Returns explorer object
     */
    Explorer getLeftExplorer() {
        return leftExplorer;
    }

    /**
     * Returns explorer object
     */
    RemoteExplorer getRightExplorer() {
        return rightExplorer;
    }

    /**
     * Returns queue of transfer operations
     */
    TransferCallback getTransferQueue() {
        return transferQueue;
    }

    /**
     * Returns handler responding on user actions
     */
    public CommandHandler getGuiHandler() {
        return guiHandler;
    }

    /**
     * Returns current view mode
     */
    public int getViewMode() {
        return viewMode;
    }

    @Override
    public String getSkinText(Integer key) {
        return mainWindow.getSkinContext().getLocalizedString(key);
    }

    /**
     * Returns transfer panel handler, creating it on first use
     */
    public TransferPanelHandler getExplorerPanel() {
        // Created on first call and reused; every queue action in ExplorerActions goes through
        // this getter, and it passes whatever guiHandler holds at that time.
        if (null == explorerPanel) {
            explorerPanel = new TransferPanelHandler(guiHandler);
        }
        return explorerPanel;
    }

    /**
     * Assign queue of transfer operations
     */
    public void setTransferQueue(TransferCallback transferQueue) {
        this.transferQueue = transferQueue;
    }

    /**
     * Show init status with server location name
     */
    public void showInitStatus() {
        // The location name is inserted into the CONNECTING message in place of its "{0}"
        // placeholder.
        FileShareModule mod = FileShareModule.getInstance();
        String server = mod.getLocationName(2);
        statusLines.showFormatted("PLFTCLNT_LIVE.StatusLineMessage", SkinKeys.CONNECTING, "{0}", server, "", "", 3);
    }

    /**
     * Activate remote explorer view
     */
    boolean isRemoteActive() {
        // Trace output only.
        if (DebugFlags.TRACE_VIEW) {
            DebugLog.print(DebugFlags.GUI_CHANNEL, "Event Remote active: " + viewMode);
        }
        // Returns false without doing anything when the remote side is already the current view or
        // the action manager does not exist yet; otherwise it activates the remote view and
        // returns true. viewMode itself changes only through setViewMode.
        if (viewMode == VIEW_REMOTE) {
            return false;
        }
        if (actions == null) {
            return false;
        }
        rightExplorer.getView().activate();
        return true;
    }

    /**
     * Activate local explorer view
     */
    boolean isLocalActive() {
        // Trace output only.
        if (DebugFlags.TRACE_VIEW) {
            DebugLog.print(DebugFlags.GUI_CHANNEL, "Event Locale active: " + viewMode);
        }
        // Same rule as isRemoteActive for the local side: false when local is already current or
        // no action manager exists, otherwise the local view is activated and true is returned.
        if (viewMode == VIEW_LOCAL) {
            return false;
        }
        if (actions == null) {
            return false;
        }
        leftExplorer.getView().activate();
        return true;
    }

    /**
     * Refresh queue panel
     */
    boolean refreshPanels() {
        // Repaints the queue table only outside queue view and only when all components exist; in
        // any other case it returns false.
        if (viewMode == VIEW_QUEUE) {
            return false;
        }
        if (actions == null) {
            return false;
        }
        if (rightExplorer == null) {
            return false;
        }
        if (leftExplorer == null) {
            return false;
        }
        if (actions == null) {
            return false;
        }
        if (queuePanel == null) {
            return false;
        }
        queuePanel.getTable().repaint();
        return true;
    }

    /**
     * Set view mode after focus change
     */
    private void setViewMode(int newMode) {
        // Only a real change of view resets the queue sort; for example, moving focus from local
        // (1) to remote (2) resets it, while focusing the same table again does nothing.
        if (viewMode != newMode) {
            if (null != queuePanel) {
                queuePanel.resetSort();
            }
            if (DebugFlags.TRACE_VIEW) {
                DebugLog.debug("Change view " + viewMode + " -> " + newMode);
            }
            viewMode = newMode;
        }
    }

    /**
     * Reset search of the queue panel
     */
    void resetSearch() {
        // Any exception from the reset is swallowed, including the case where queuePanel was never
        // created in embedded mode.
        try {
            queuePanel.resetSort();
        }
        catch (Exception e1) {
        }

    }

    /**
     * Run transfer dialog
     */
    Integer runTransfer(KFSTransferPairData transferData) {
        // The dialog call is synchronized on this client, so calls from different threads show
        // their dialogs one after another; the action code is returned boxed.
        int transferAction = 0;
        synchronized (this) {
            transferAction = TransferDialogs.showTransfer(skinApi, transferData, this, mainPanel);
        }
        return new Integer(transferAction);
    }


    /**
     * Set view state of the current explorer
     */
    void setRemoteView(int viewMode) {
        // The new view state goes to whichever side the current viewMode names; in queue or
        // default mode nothing changes.
        applyViewState(this.viewMode, viewMode);
    }

    /**
     * Assign view state
     */
    private void applyViewState(int guiClient, int newView) {
        // Both the explorer and the action manager's record for that side are updated, so the
        // toolbar's view menu matches the table; any side value other than local or remote is
        // ignored.
        if (guiClient == VIEW_LOCAL) {
            leftExplorer.setViewState(newView);
            actions.setLocalViewState(newView);
            if (DebugFlags.TRACE_VIEW) {
                DebugLog.print(DebugFlags.GUI_CHANNEL, "Set local view to:" + newView);
            }
        }
        else if (guiClient == VIEW_REMOTE) {
            rightExplorer.setViewState(newView);
            actions.setRemoteViewState(newView);
            if (DebugFlags.TRACE_VIEW) {
                DebugLog.print(DebugFlags.GUI_CHANNEL, "Set remote view to:" + newView);
            }
        }
    }

    /**
     * true unlocks the local explorer and false the remote one; handleReceive passes false.
     */
    public void focusExplorer(boolean client) {
        if (client) {
            leftExplorer.unlock();
        }
        else {
            rightExplorer.unlock();
        }
    }

    /**
     * Return main divider
     */
    public InstanceSplitter getMainSplitter() {
        return mainSplitter;
    }

    /**
     * Return local/remote divider
     */
    public InstanceSplitter getLocalRemoteSplitter() {
        return localRemoteSplitter;
    }

    /**
     * Set divider location clamped to the splitter's minimal/maximal position
     */
    private int clampDividerLocation(InstanceSplitter splitter, int position) {
        // Clamps to the splitter's current bounds before applying; for example, with a minimum of
        // 50 and a maximum of 600, a saved 800 becomes 600 and a saved 20 becomes 50. The value
        // actually set is returned.
        int maxDivider = splitter.getMaximumDividerLocation();
        int minDivider = splitter.getMinimumDividerLocation();
        if (position > maxDivider) {
            position = maxDivider;
        }
        else if (position < minDivider) {
            position = minDivider;
        }

        if (DebugFlags.TRACE_VIEW) {
            DebugLog.print(DebugFlags.GUI_CHANNEL, "Set valid divider location: " + position);
        }
        splitter.setDividerLocation(position);
        // The window is revalidated after each change so that the new split shows at once.
        revalidateWindow();
        return position;
    }

    /**
     * Load window state including explorers
     */
    private void importGuiState(ClientConfiguration config) {
        // In the saved state, -1 marks a value that was never stored, so that setting is left as
        // configureDividers set it.
        ClientGuiState state = config.getGuiState();

        if (state.getMainDividerLocation() != -1) {
            clampDividerLocation(mainSplitter, state.getMainDividerLocation());
        }

        if (state.getLocalRemoteDividerLocation() != -1) {
            int localRemoteDividerPos = state.getLocalRemoteDividerLocation();
            if (DebugFlags.TRACE_VIEW) {
                DebugLog.print(DebugFlags.GUI_CHANNEL, "Import divider location: " + localRemoteDividerPos);
            }
            clampDividerLocation(localRemoteSplitter, localRemoteDividerPos);
        }

        // When no view state is saved, both sides fall back to state 3.
        if (state.getLocalViewState() != -1) {
            applyViewState(VIEW_LOCAL, state.getLocalViewState());
        }
        else {
            applyViewState(VIEW_LOCAL, 3);
        }
        if (state.getRemoteViewState() != -1) {
            applyViewState(VIEW_REMOTE, state.getRemoteViewState());
        }
        else {
            applyViewState(VIEW_REMOTE, 3);
        }

        ((SkinWindow) mainWindow.getSkinPane()).resizeComponents();
        //import local path
        SystemPath clientDir = state.getLocalPath();
        // The saved local path is browsed only when it exists, is of type 1 and is accessible;
        // otherwise the local explorer keeps its current folder.
        if (null != clientDir && true == clientDir.isOfType(1) && clientDir.isAccessible()) {
            leftExplorer.browse(clientDir, true);
        }
    }

    public void onConfigurationLoaded(ClientConfiguration config) {
    } // end of onConfigurationLoaded(.)


    /**
     * Save window state including explorers
     */
    public void exportGuiState(ClientConfiguration config) {
        // Requires the splitters created by start; in embedded mode leftExplorer is null and the
        // local path is not exported.
        ClientGuiState state = config.getGuiState();

        // Positions are saved as they are; importGuiState clamps them on reload, so a smaller
        // window later cannot push a divider out of range.
        int mainDividerPos = mainSplitter.getDividerLocation();
        if (DebugFlags.TRACE_VIEW) {
            DebugLog.print(DebugFlags.GUI_CHANNEL, "Export main divider location: " + mainDividerPos);
        }
        state.setMainDividerLocation(mainDividerPos);
        int localRemotePos = localRemoteSplitter.getDividerLocation();
        if (DebugFlags.TRACE_VIEW) {
            DebugLog.print(DebugFlags.GUI_CHANNEL, "Export local/remote divider location: " + localRemotePos);
        }
        state.setLocalRemoteDividerLocation(localRemotePos);

        if (null != leftExplorer) {
            state.setLocalViewState(leftExplorer.getViewState());
        }
        if (null != rightExplorer) {
            state.setRemoteViewState(rightExplorer.getViewState());
        }

        //export local path
        if (null != leftExplorer) {
            // The cast needs the local explorer's current path to be a SystemPath; importGuiState
            // reads the same value back through getLocalPath.
            state.setLocalPath((SystemPath)leftExplorer.getCurrentPath());
        }
    }

    /**
     * Release resources in module main panel
     */
    @Override
    public void release() {
        // All teardown runs through runInGui on the GUI thread; mainSplitter and mainWindow are
        // used without null checks, so release expects start to have run.
        SkinTableUtil.runInGui(new Runnable() {
            public void run() {
                if ((null != mainWindow) && (null != mainWindow.getSkinPane())) {
                    // The custom focus policy is removed first, so the pane no longer refers to
                    // FocusOrderPolicy, which holds the three tables.
                    mainWindow.getSkinPane().setFocusTraversalPolicy(null);
                }
                TransferDialogs.release(DualPanelClient.this);
                if (null != statusLines) {
                    statusLines.dispose();
                }
                // Components are released after the dialogs and status lines that display their
                // data.
                Releaser.release(guiHandler);
                Releaser.release(rightExplorer);
                Releaser.release(actions);
                Releaser.release(leftExplorer);
                Releaser.release(queuePanel);

                // The divider listener is detached before the window is disposed, so disposal
                // cannot trigger a revalidate through it.
                mainSplitter.removePropertyChangeListener(dividerListener);
                Releaser.release(dividerListener);
                mainWindow.dispose();
            }
        });
    }

    /**
     * Must be called before start, because importGuiState reads this field.
     */
    public void setClientConfig(ClientConfiguration config) {
        clientConfig = config;
    }

    /**
     * Routes by command number. handled starts as true, so unknown commands, and command 301
     * before browsing is initialised, report true without doing anything.
     */
    public boolean handleCommand(KFSTransferData data) {
        int command = data.getCommand();
        boolean handled = true;
        switch (command) {
            case 2:
                handled = handleListing(data);
                break;
            case 301:
                if (guiHandler.isBrowseInitialized()) {
                    // The command object's result is cast to Boolean and unboxed to give the
                    // handled flag.
                    handled = ((Boolean)guiHandler.execute(5102, data));
                }
                break;
            case 0:
                handled = handleCheckInit(data);
                break;
            case 110:
                handled = handleBrowseRequest(data);
                break;
            default:
                break;
        }

        return handled;
    }

    private boolean handleCheckInit(KFSTransferData data) {
        // initData stays 0 when the message is not a KInitMessage, and that 0 is then compared
        // with COMPATIBLE as it is.
        int initData = 0;
        if (DebugFlags.TRACE_INIT) {
            DebugLog.print(DebugFlags.CLIENT_CHANNEL, "<- Client check init");
        }
        if(data != null && data instanceof KInitMessage){
            KInitMessage initMsg = (KInitMessage) data;
            FileShareModule module = FileShareModule.getInstance();
            String clientV = module.getVersion();
            // The server's version from the message is compared with this module's version; an
            // incompatible pair is also logged as an error.
            initData = VersionCheck.compare(initMsg.getVersion(), clientV);
            if(initData == VersionCheck.INCOMPATIBLE) {
                DebugLog.log("Incompatible versions client/server: '" + clientV + "'/'" + initMsg.getVersion()+"'" , DebugLog.Level.ERROR, false);
            }
        }

        // For any result other than COMPATIBLE, the connecting status is shown again and the
        // remote explorer is unlocked.
        if (VersionCheck.COMPATIBLE != initData) {
            showInitStatus();
            if (null != rightExplorer) {
                rightExplorer.unlock();
            }
            if (DebugFlags.TRACE_INIT) {
                DebugLog.print(DebugFlags.CLIENT_CHANNEL, "<- Client INIT incorrect");
            }
        }
        else {
            if (DebugFlags.TRACE_INIT) {
                DebugLog.print(DebugFlags.CLIENT_CHANNEL, "<- Client INIT correct");
            }
        }
        // Whatever the version result, the remote explorer is unlocked and browsed at the root,
        // and the method reports the command as handled.
        if (null != rightExplorer) {
            rightExplorer.unlock();
        }
        rightExplorer.browse(VirtualPath.ROOT, false);
        return true;
    }
                    
    /**
     * Main action: listing 
     */
    private boolean handleListing(final KFSTransferData data) {
        // The work is passed to runInGui and the method returns true at once, whatever the
        // deferred work does.
        SkinTableUtil.runInGui(new Runnable() {
            public void run() {
                // Before browsing is initialised, the remote explorer is unlocked and the data
                // goes to command 0; afterwards it goes to command 5002 and is then applied
                // through handleReceive with operation 2.
                if (!guiHandler.isBrowseInitialized()) {
                    rightExplorer.unlock();
                    guiHandler.execute(0, data);
                }
                else {
                    guiHandler.execute(5002, data);
                    handleReceive(data, 2);
                }
            }
        });
        return true;
    }

    /**
     * Returns false only when browsing is initialised, after queuing the receive with operation 78
     * and ending the remote update on the GUI thread; otherwise it returns true and does nothing.
     */
    private boolean handleBrowseRequest(KFSTransferData data) {
        boolean handled = true;
        if (guiHandler.isBrowseInitialized()) {
            final KFSTransferData cData = data;
            SkinTableUtil.runInGui(new Runnable() {
                public void run() {
                    handleReceive(cData, 78);
                    rightExplorer.endUpdate();
                }
            });
            handled = false;
        }
        return handled;
    }

    public void handleOperationNoticeOrStatus(boolean receiveAfter,String customMessage) {
        // The remote loading label is hidden in both cases.
        LiveComponents mainGui = (LiveComponents) mainWindow;
        mainGui.getRemoteLoadLabel().setVisible(false);

        // true makes the remote table and its parent visible, undoing the hide done in start;
        // false shows the disconnected message and hides the parent.
        if (receiveAfter) {
            rightExplorer.getTable().getParent().setVisible(true);
            rightExplorer.getTable().setVisible(true);
        }
        else {
            statusLines.showKey("PLFTCLNT_LIVE.StatusLineMessage", TransferSkinKeys.MSG_DISCONNECTED, 3);
            rightExplorer.getTable().getParent().setVisible(false);
        }

        // Both explorers are reset before the remote side reloads from the root.
        leftExplorer.reset();
        rightExplorer.reset();

        // With a custom message, the remote side runs a search for that text from the root instead
        // of a plain root browse.
        if (null != customMessage) {
            rightExplorer.getBrowser().performSearch(customMessage, VirtualPath.ROOT, false);
        }
        else {
            rightExplorer.browse(VirtualPath.ROOT, false);
        }
        // The client callback is told the window is ready only after the reload has been
        // requested.
        clientCallback.notifyReady();
    }

    /**
     * Handle callback from server module, update explorer as requested
     */
    public void handleReceive(Object data, int operation) {
        // Only OperationCallback data is processed; anything else is logged as an error.
        if (data instanceof OperationCallback) {
            OperationCallback browseReceiveData = (OperationCallback)data;
            if (true == DebugFlags.TRACE_BROWSE) {
                DebugLog.print(DebugFlags.CLIENT_CHANNEL,
                           "<- Client Browse in: " + browseReceiveData.getStatus() + "; " +
                           "; Resources: " + browseReceiveData.getResources() );
            }
            // A failed callback unlocks the remote explorer and is reported through handleStatus;
            // a successful one is passed to the remote explorer with the caller's operation code.
            if (false == browseReceiveData.isSuccess()) {
                rightExplorer.unlock();
                handleStatus(browseReceiveData.getStatus());
            }
            else {
                rightExplorer.receive(operation, data);
            }
            // On the last callback of a sequence, a pending focus request on the remote explorer
            // is honoured and then cleared, so it is not honoured again for a later sequence.
            if (browseReceiveData.isLast()) {
              if (rightExplorer.isFocusRequested()) {
                  focusExplorer(false);
              }
              rightExplorer.clearFocusRequest();
            }
        }
        else {
            DebugLog.log("Invalid data in receive: " + data, DebugLog.Level.ERROR, true);
        }
        // These two commands run after every call, including calls with invalid data.
        guiHandler.execute(82, null);
        guiHandler.execute(1100, null);
    }

    /**
     * Handle status messages
     */
    void handleStatus(KMessageStatus statusMsg) {
        // Only failures are logged, and only when status tracing is on.
        if (DebugFlags.TRACE_STATUS && false == statusMsg.isSucceed()) {
            DebugLog.log("Receive Status failed: " + statusMsg, DebugLog.Level.WARNING, false);
        }
        // Operations without a label leave operationName empty, and a status without a path leaves
        // itemName empty; the messages below use these values.
        Integer oName = operationLabelId(statusMsg.getOperation());
        String operationName = "";
        String itemName = "";

        if (null != oName) {
            operationName = mainWindow.getSkinContext().getLocalizedString(oName);
        }
        KPath statusPath = statusMsg.getPath();
        if (null != statusPath) {
            itemName = statusPath.getFullName();
        }

        switch (statusMsg.getReason()) {
            // An empty item name is replaced by the default item label before the done message is
            // formatted with the operation name in place of %act%.
            case 3: {
                if (itemName.length() <= 0) {
                    itemName = TransferSkinKeys.getString(skinApi, TransferSkinKeys.DEFAULT_ITEM);
                }
                statusLines.showFormatted("PLFTCLNT_LIVE.StatusLineMessage", TransferSkinKeys.MSG_DONE,
                                    "%act%", operationName, "", itemName + ".", 3);
                // Only remote paths get follow-up work: REPLACE sends an operation notice through
                // command 2003, and CREATE_FOLDER re-browses the parent folder.
                if (statusPath instanceof VirtualPath) {
                    if (statusMsg.getOperation().equals(OperationType.REPLACE)){
                        OperationNotice sendOperationNotice = new OperationNotice(OperationType.REPLACE, statusPath);
                        guiHandler.execute(2003, sendOperationNotice);
                    }
                    else if(statusMsg.getOperation().equals(OperationType.CREATE_FOLDER)){
                        rightExplorer.browse(statusPath.getParent(), true);
                    }

                }

                break;
            }
            // The failed message joins the lowercased operation name and the item, with the same
            // default-item fallback as the done case.
            case 7: {
                if (itemName.length() <= 0) {
                    itemName = TransferSkinKeys.getString(skinApi, TransferSkinKeys.DEFAULT_ITEM);
                }
                statusLines.showKeyWithText("PLFTCLNT_LIVE.StatusLineMessage", TransferSkinKeys.MSG_FAILED, "",
                                  operationName.toLowerCase() + ": " + itemName, 3);
                // A failed remote folder creation also re-browses the parent, so the listing drops
                // any partial entry.
                if ((statusMsg.getOperation().equals(OperationType.CREATE_FOLDER))
                    && (statusPath instanceof VirtualPath)) {
                    rightExplorer.browse(statusPath.getParent(), true);
                }

                break;
            }
            case 8: {
                statusLines.showKey("PLFTCLNT_LIVE.StatusLineMessage", TransferSkinKeys.MSG_SEARCHING, 3);
                break;
            }
            // Reasons 9 and 21 are handled the same way, by handleMissingItem.
            case 9: {
                handleMissingItem(statusMsg.getPath());
                break;
            }
            case 15: {
                statusLines.showKeyWithText("PLFTCLNT_LIVE.StatusLineMessage", SkinKeys.ACCESS_DENIED, "", hostName, 3);
                break;
            }
            case 18: {
                statusLines.showKey("PLFTCLNT_LIVE.StatusLineMessage", TransferSkinKeys.MSG_WAIT_RENAME, 3);
                break;
            }
            case 20: {
                statusLines.showKey("PLFTCLNT_LIVE.StatusLineMessage", TransferSkinKeys.MSG_RENAMING, 3);
                break;
            }
            case 21: {
                handleMissingItem(statusPath);
                break;
            }
            // Uses the path's full name, or an empty string when the status carries no path.
            case 22: {
                String ds2 = "";
                if (null != statusPath) {
                    ds2 = statusPath.getFullName();
                }
                statusLines.showFormatted("PLFTCLNT_LIVE.StatusLineMessage", TransferSkinKeys.MSG_REMOTE_ITEM_MISSING, "%item%", ds2, "", "", 3);
                break;
            }
            // The removed-folder message is followed by a DELETE notice for the same path sent
            // through command 2003.
            case 102: {
                statusLines.showFormatted("PLFTCLNT_LIVE.StatusLineMessage", TransferSkinKeys.MSG_FOLDER_REMOVED, "%folder%", itemName, "", "", 3);
                OperationNotice sendOperationNotice = new OperationNotice(OperationType.DELETE, statusPath);
                guiHandler.execute(2003, sendOperationNotice);
                break;
            }
            case 104: {
                // The remote loading label is hidden before the cancelled message is shown.
                LiveComponents mainGui = (LiveComponents) mainWindow;
                mainGui.getRemoteLoadLabel().setVisible(false);
                statusLines.showKey("PLFTCLNT_LIVE.StatusLineMessage", TransferSkinKeys.MSG_CANCELLED, 3);
                break;
            }
            case 105: {
                statusLines.showKey("PLFTCLNT_LIVE.StatusLineMessage", TransferSkinKeys.MSG_SENDING, 3);
                break;
            }
            case 106: {
                statusLines.showKey("PLFTCLNT_LIVE.StatusLineMessage", TransferSkinKeys.MSG_CLIPBOARD, 3);
                break;
            }
            // With a path, both placeholders of the operation-item template are replaced, for
            // example %operation% by the lowercased copy label and %item% by the path's full name;
            // without a path, only the operation template is used.
            case 107: {
                String ds2 = "";
                if (null != statusPath) {
                    ds2 = statusPath.getFullName();
                }
                if (0 < ds2.length()) {
                    String sb = statusLines.getText(TransferSkinKeys.MSG_OPERATION_ITEM);
                    sb = StringUtil.replace(sb, "%operation%", operationName.toLowerCase());
                    sb = StringUtil.replace(sb, "%item%", ds2);
                    statusLines.showText("PLFTCLNT_LIVE.StatusLineMessage", sb, "", "", 3);
                }
                else {
                    statusLines.showFormatted("PLFTCLNT_LIVE.StatusLineMessage", TransferSkinKeys.MSG_OPERATION, "%operation%", operationName.toLowerCase(), "", "", 3);
                }
                break;
            }
            case 108: {
                statusLines.showFormatted("PLFTCLNT_LIVE.StatusLineMessage", TransferSkinKeys.MSG_OPERATION, "%operation%", operationName.toLowerCase(), "", "", 3);
                break;
            }
        }

        // The local side wins when both tests could match: in local view, a remote path still
        // refreshes and focuses only the local explorer. Reasons not listed in the switch show no
        // message but still reach this refresh.
        if (viewMode == VIEW_LOCAL || statusPath instanceof SystemPath) {
            leftExplorer.refreshView();
            leftExplorer.getTable().requestFocusInWindow();
        }
        else if (viewMode == VIEW_REMOTE || statusPath instanceof VirtualPath) {
            rightExplorer.refreshView();
            rightExplorer.getTable().requestFocusInWindow();
        }
        // A finished status always unlocks the remote explorer, even when the local side was
        // refreshed.
        if (statusMsg.isFinished()) {
            rightExplorer.unlock();
        }
    }

    /**
     * Update detailed status lines of window (local and remote)
     */
    void updateTransferStatus(Explorer explorer) {
        Object unused = null;
        // The status line is chosen by explorer type: a LocalExplorer writes to the local line,
        // and anything else writes to the remote line.
        String lineId = explorer instanceof LocalExplorer ? "PLFTCLNT_LIVE.StatusLineLocal"
                                                          : "PLFTCLNT_LIVE.StatusLineRemote";
        String status = null;
        String detailStatus = null;
        if (null != explorer) {
            // Counters are recomputed before they are read, so the totals reflect the current
            // listing.
            explorer.updateCounters();
            StatsCounter dataCounter = explorer.getTotalCounter();
            StatsCounter markCounter = explorer.getSelectedCounter();        //maybe null
            String countAll = Long.toString(dataCounter.getCount());
            String dirs = Long.toString(dataCounter.getFolderCount());
            String files = Long.toString(dataCounter.getFileCount());
            // Byte counts are turned into text with the B, KB and MB suffixes given here.
            String bytes = Toolbox.bytesToDisplay(dataCounter.getByteCount(), " B", " KB", " MB");

            // A non-empty selection uses the selection templates with selection figures first and
            // totals after; for example, 3 items selected out of 10 give {"3", selected bytes} for
            // the summary and eight arguments for the detail. Without a selection, only the four
            // total values are used.
            if ((null != markCounter) && (markCounter.getCount() > 0)) {
                String markCnt = Long.toString(markCounter.getCount());
                String markDirs = Long.toString(markCounter.getFolderCount());
                String markFiles = Long.toString(markCounter.getFileCount());
                String markBytes = Toolbox.bytesToDisplay(markCounter.getByteCount(), " B", " KB", " MB");

                Object format1[] = {markCnt, markBytes};
                status = MessageFormat.format(remoteSizeFormat, format1);
                Object format2[] = {markCnt, markDirs, markFiles, markBytes, countAll, dirs, files, bytes};
                detailStatus = MessageFormat.format(remoteDetailFormat, format2);
            }
            else {
                if (null != dataCounter) {
                    Object format1[] = {countAll, bytes};
                    status = MessageFormat.format(localSizeFormat, format1);
                    Object format2[] = {countAll, dirs, files, bytes};
                    detailStatus = MessageFormat.format(localDetailFormat, format2);
                }
            }
        }
        // The summary is redrawn only when its text differs from the cached text for that line;
        // two calls with the same counts skip the second showText. The detail line is always set.
        int updated = 1;

        if (lineId.equals("PLFTCLNT_LIVE.StatusLineLocal")) {
            if (true == localStatusCache.equals(status)) { updated = 0; }
            else { localStatusCache = status; }
        }
        if (lineId.equals("PLFTCLNT_LIVE.StatusLineRemote")) {
            if (true == remoteStatusCache.equals(status)) { updated = 0; }
            else { remoteStatusCache = status; }
        }
        if (1 == updated) {
            statusLines.showText(lineId, status, "", "", 0);
        }
        statusLines.setDetail(lineId, detailStatus);
    }


    /**
     * Update detailed queue status lines
     */
    public void updateQueueStatus(TransferStatistics s) {
        // A null statistics object, like a queue with no items, clears the queue line.
        if (null == s) {
            clearQueueStatus();
            return;
        }

        String lineId = "PLFTCLNT_LIVE.StatusLineQueue";
        if (0 < s.getCount()) {
            String bytes = Toolbox.bytesToDisplay(s.getTotalSize(), " B", " KB", " MB");
            String completedSize = Toolbox.bytesToDisplay(s.getCompletedBytes(), " B", " KB", " MB");
            String remainigSize = Toolbox.bytesToDisplay(s.getPendingBytes(), " B", " KB", " MB");
            // Both speed strings are formatted from the current speed with the B/s, KB/s and MB/s
            // suffixes.
            String remainignSpeed = Toolbox.bytesToDisplay(s.getCurrentSpeed(), " B/s", " KB/s", " MB/s");
            String completedSpeed = Toolbox.bytesToDisplay(s.getCurrentSpeed(), " B/s", " KB/s", " MB/s");
            String status = null;
            String detailStatus = null;

            // The summary holds the item count and the total size, for example {"12", "4 MB"}.
            Object format1[] = {Long.toString(s.getCount()), bytes};
            status = MessageFormat.format(queueStatusFormat, format1);

            StringBuffer buf = new StringBuffer(0);
            String totalStatus = status;

            // As soon as any item is completed or pending, the visible line shows the speed
            // template instead of the count summary; the summary still goes into the detail.
            if ((0 < s.getCompletedCount()) || (0 < s.getPendingCount())) {
                Object format2[] = {remainignSpeed, completedSpeed};
                totalStatus = MessageFormat.format(queueSpeedFormat, format2);
            }

            // Each non-zero counter adds one detail line that starts with a newline; for example,
            // 4 completed items with 2 MB done add "\n4 " plus the files label plus ", 2 MB".
            if (0 < s.getCompletedCount()) {
                buf.append("\n").append(s.getCompletedCount()).append(" ").append(queueFilesLabel);
                if (0 < s.getCompletedUploads()) {
                    buf.append(" (").append(s.getCompletedUploads()).append(" ").append(queueBytesLabel).append(") ");
                }
                buf.append(", ").append(completedSize);
            }
            if (0 < s.getPendingCount()) {
                buf.append("\n").append(s.getPendingCount()).append(" ").append(queueFoldersLabel);
                if (0 < s.getPausedCount()) {
                    buf.append(" (").append(s.getPausedCount()).append(" ").append(queueBytesLabel).append(") ");
                }
                buf.append(", ").append(remainigSize);
            }
            if (0 < s.getSkippedCount()) {
                buf.append("\n").append(s.getSkippedCount()).append(" ").append(queueSkippedLabel).append(" ");
            }
            if (0 < s.getErrorCount()) {
                buf.append("\n").append(s.getErrorCount()).append(" ").append(queueErrorLabel);
            }
            if (0 < s.getCancelledCount()) {
                buf.append("\n").append(s.getCancelledCount()).append(" ").append(queueWarningLabel);
            }

            if (0 < s.getFailedCount()) {
                buf.append("\n").append(s.getFailedCount()).append(" ").append(queueRetryLabel);
            }

            // The detail template receives the summary, the joined counter lines and the two speed
            // strings as arguments 0 to 3.
            Object format3[] = {status, buf.toString(), remainignSpeed, completedSpeed};
            detailStatus = MessageFormat.format(queueDetailFormat, format3);

            statusLines.showText(lineId, totalStatus, "", "", 0);
            statusLines.setDetail(lineId, detailStatus);
            // Queue tracing prints the full detail text.
            if (DebugFlags.TRACE_QUEUE) {
                DebugLog.debug("\n\nQUEUE STATUS:\n" + detailStatus + "\n");
            }
        }
        else {
            clearQueueStatus();
        }
    }

    /**
     * Clear queue status
     */
    private void clearQueueStatus() {
        // The same line id as updateQueueStatus: its text is emptied and its detail set to null.
        String lineId = "PLFTCLNT_LIVE.StatusLineQueue";

        statusLines.showText(lineId, "", "", "", 0);
        statusLines.setDetail(lineId, null);
    }

    /**
     * Handle operation notice
     */
    void handleOperationNotice(OperationNotice operationNotice) {
        // A notice without an operation is ignored.
        KOperationBase operation = operationNotice.getOperation();
        if (null == operation) {
            return;
        }
        KPath noticePath = operationNotice.getPath();

        // REPLACE, DELETE and CREATE_FOLDER notices all go through handleMissingItem; BROWSE and
        // other operations cause no action.
        if (operation.equals(OperationType.REPLACE)) {
            handleMissingItem(noticePath);
        }
        else if (operation.equals(OperationType.DELETE)) {
            handleMissingItem(noticePath);
        }
        else if (operation.equals(OperationType.CREATE_FOLDER)) {
            handleMissingItem(noticePath);
        }
        else if (operation.equals(OperationType.BROWSE)) {
            //no action needed
        }
    }

    private void handleMissingItem(KPath targetPath) {
        // The explorer is chosen by path type; paths of any other type get no explorer, so only a
        // warning is logged and no status is shown.
        String name = null;
        if (null != targetPath) {
            Explorer explorer = explorerForPath(targetPath);
            Integer transferLabelId = null;

            if (null != explorer) {
                KPath targetItem = null;
                // For a local path, the loop climbs to the nearest existing ancestor and leaves
                // name set to the topmost missing folder; for example, if /a/b/c and /a/b are gone
                // but /a exists, name ends as /a/b and /a is browsed. With no existing ancestor,
                // the model root is browsed.
                if (targetPath instanceof SystemPath) {
                    transferLabelId = TransferSkinKeys.MSG_LOCAL_ITEM_MISSING;
                    name = targetPath.getFullName();
                    SystemPath parent = ((SystemPath) targetPath).getParent();
                    // walk up to the nearest existing parent
                    while ((null != parent) && (false == parent.exists())) {
                        name = parent.getFullName();
                        parent = parent.getParent();
                    }

                    if (null != parent) {
                        targetItem = parent;
                    }
                    else {
                        targetItem = explorer.getModel().getRootPath();
                    }

                    statusLines.showFormatted("PLFTCLNT_LIVE.StatusLineMessage", TransferSkinKeys.MSG_LOCAL_ITEM_MISSING, "%item%", name, "", "", 3);
                }
                else if (targetPath instanceof VirtualPath) {
                    // For a remote path, the entry is dropped from the remote explorer and a
                    // DELETE callback goes to command 5002 before a folder to browse is chosen.
                    transferLabelId = TransferSkinKeys.MSG_REMOTE_ITEM_MISSING;
                    KPath currentPathInExplorer = explorer.getCurrentPath();
                    rightExplorer.removePath(targetPath);
                    OperationCallback notice = new OperationCallback(201, null, OperationType.DELETE, targetPath);
                    guiHandler.execute(5002, notice);

                    // Based on the explorer's current path: the current folder is browsed again
                    // when isInParent matches it, the target's parent is browsed when the current
                    // folder equals the target or lies inside it, and otherwise nothing is
                    // browsed.
                    if (targetPath.isInParent(currentPathInExplorer)) {
                        targetItem = currentPathInExplorer;
                    }
                    else if (targetPath.equals(currentPathInExplorer) || currentPathInExplorer.isInPath(targetPath)) {
                        targetItem = targetPath.getParent();
                    }
                    name = targetPath.getFullName();
                }

                // An empty target path is never browsed.
                if (null != targetItem) {
                    if (! targetItem.isEmpty()) {
                        explorer.browse(targetItem, true);
                    }
                }
            }
            else {
                DebugLog.log("GuiClient::doNoExistItem() explorer are null", DebugLog.Level.WARNING, false);
            }
            // This message repeats the one shown for local paths, with the same label and name,
            // and is the only message shown for remote paths.
            if ((null != transferLabelId) && (null != name)) {
                statusLines.showFormatted("PLFTCLNT_LIVE.StatusLineMessage", transferLabelId, "%item%", name, "", "", 3);
            }
            else {
                DebugLog.debug("GuiClient::doNoExistItem() Can't set status error because of NPE ");
            }
        }
        else {
            DebugLog.log("GuiClient::doNoExistItem() path are null", DebugLog.Level.WARNING, false);
        }
    }

    /**
     * Looking for correct explorer depending on path
     */
    private Explorer explorerForPath(KPath path) {
        // Remote paths map to the right explorer and local paths to the left; any other type
        // yields null.
        Explorer explorer = null;

        if (path instanceof VirtualPath) {
            explorer = rightExplorer;
        }
        else if (path instanceof SystemPath) {
            explorer = leftExplorer;
        }

        return explorer;
    }

    /**
     * Returns operation label id
     */
    private Integer operationLabelId(KOperationBase operation) {
        // Returns null for a null operation or one not listed; handleStatus then leaves the
        // operation name empty.
        Integer ai = null;
        if (null == operation) {
            return ai;
        }
        if (operation.equals(OperationType.BROWSE)) {
            ai = TransferSkinKeys.LABEL_BROWSE;
        }
        else if (operation.equals(OperationType.COPY)) {
            ai = TransferSkinKeys.LABEL_COPY;
        }
        else if (operation.equals(OperationType.MOVE)) {
            ai = TransferSkinKeys.LABEL_MOVE;
        }
        else if (operation.equals(OperationType.REPLACE)) {
            ai = TransferSkinKeys.LABEL_REPLACE;
        }
        else if (operation.equals(OperationType.DELETE)) {
            ai = TransferSkinKeys.LABEL_DELETE;
        }
        else if (operation.equals(OperationType.CREATE_FOLDER)) {
            ai = TransferSkinKeys.LABEL_CREATE_FOLDER;
        }
        else if (operation.equals(OperationType.UPLOAD)) {
            ai = TransferSkinKeys.KEY_UPLOAD;
        }
        else if (operation.equals(OperationType.DOWNLOAD)) {
            ai = TransferSkinKeys.KEY_DOWNLOAD;
        }
        return ai;
    }

    /**
     * Assign debug key listeners to explorers and queue
     */
    private void installKeyListeners() {
        // Debug shortcuts require Ctrl and Shift together. F12, F8 and F9 act only in standalone
        // mode; F10 and F11 need a storage id, open the storage monitor and send command 1 for F11
        // or 2 for F10.
        if (DebugFlags.DEBUG_KEYS && (false == embedded)) {
            KeyAdapter  kl = new KeyAdapter() {
                public void keyPressed(KeyEvent e ) {
                    if (e.isControlDown() && e.isShiftDown()) {
                        int keyCode = e.getKeyCode();
                        if (false == embedded) {
                            if (keyCode == KeyEvent.VK_F12) {
                                guiHandler.initDataStorage();
                            }
                            else if (keyCode == KeyEvent.VK_F8) {
                                guiHandler.execute(5004, null );
                            }
                            else if (keyCode == KeyEvent.VK_F9) {
                                explorerPanel.execute(12000, null);
                            }
                        }

                        if ((keyCode == KeyEvent.VK_F10) || (keyCode == KeyEvent.VK_F11)) {
                            if (null != storageId) {
                                StorageMonitor.show(skinApi);
                                if (keyCode == KeyEvent.VK_F11) {
                                    FileShareService.executeCmd(storageId, 1, null);
                                }
                                else if (keyCode == KeyEvent.VK_F10) {
                                    FileShareService.executeCmd(storageId, 2, null);
                                }
                            }
                            else {
                                DebugLog.log("Cannot observer not own server Data Storage", DebugLog.Level.WARNING, false);
                            }
                        }
                    }
                }
            } ;
            // The same listener is added to both explorer tables, to the queue table and to the
            // queue table's parent.
            rightExplorer.getTable().addKeyListener(kl);
            leftExplorer.getTable().addKeyListener(kl);
            JTable queueTable = mainWindow.getQueueSelection();
            queueTable.addKeyListener(kl);
            queueTable.getParent().addKeyListener(kl);
        }
    }

    /**
     * Set focusable components (including queue table), with focus policy
     */
    private void installFocusPolicy() {
        // The skin pane becomes a focus cycle root so that Tab moves only among its components;
        // any existing policy is replaced, with a warning in the log.
        JComponent container = mainWindow.getSkinPane();
        if (null != container.getFocusTraversalPolicy()) {
            DebugLog.log("Current focus traversal policy will be replaced " + container.getFocusTraversalPolicy(), DebugLog.Level.WARNING, false );
        }

        if (false == container.isFocusCycleRoot()) {
            container.setFocusCycleRoot(true);
        }

        FocusOrderPolicy focusOrder = new FocusOrderPolicy();
        container.setFocusTraversalPolicy(focusOrder);

        // Key bindings are installed on the three tables only when reading the policy back shows
        // that it took effect.
        boolean actualFocusPolicy = focusOrder == container.getFocusTraversalPolicy();
        if (false == actualFocusPolicy) {
            DebugLog.log("Cannot set properly focus traversal policy " + container.getFocusTraversalPolicy(), DebugLog.Level.WARNING, false );
        }
        else {
            leftExplorer.getTable().installKeyBindings();
            rightExplorer.getTable().installKeyBindings();
            queuePanel.getTable().installKeyBindings();
        }
    }

    /**
     * Launch assigned toolbar action
     */
    private void showToolbarAction(int id) {
        // Only ids 1, 2 and 3 map to commands; any other id is ignored.
        if (id == 1) {
            guiHandler.execute(80, null);
        }
        else if (id == 2) {
            guiHandler.execute(81, null);
        }
        else if (id == 3) {
            guiHandler.execute(84, null);
        }
    }

    /**
     * Tab order between local explorer, remote explorer and queue
     */
    private final class FocusOrderPolicy extends java.awt.ContainerOrderFocusTraversalPolicy {
        /**
         * A fixed ring of left table, right table and queue table; Tab moves forward and Shift+Tab
         * backward through it, wrapping at both ends.
         */
        private final ArrayList components = new ArrayList(VIEW_COUNT);

        public FocusOrderPolicy() {
            super();
            components.add(leftExplorer.getTable());
            components.add(rightExplorer.getTable());
            components.add((queuePanel.getTable()));
        }

        /**
         * Components outside the ring fall back to the container-order behaviour of the
         * superclass.
         */
        public java.awt.Component getComponentBefore(Container container, java.awt.Component component) {
            java.awt.Component r = findNext(container, component, false);
            if (null == r) {
                r = super.getComponentBefore(container, component);
            }
            return r;
        }
        public java.awt.Component getComponentAfter(Container container, java.awt.Component component) {
            java.awt.Component r = findNext(container, component, true);
            if (null == r) {
                r = super.getComponentAfter(container, component);
            }
            return r;
        }

        /**
         * A text field sends focus back to the table of the current view, so Tab from it stays in
         * the same pane; in default mode it falls through to the ring search.
         */
        private java.awt.Component findNext(Container container,  java.awt.Component component, boolean forward) {
            //Stay on the same panel
            if (component instanceof JTextField) {
                if (viewMode == VIEW_LOCAL) {
                    return leftExplorer.getTable();
                }
                if (viewMode == VIEW_REMOTE) {
                    return rightExplorer.getTable();
                }
                if (viewMode == VIEW_QUEUE) {
                    return queuePanel.getTable();
                }
            }
            // Forward from the queue (index 2) wraps to the left table (index 0), and backward
            // from the left table goes to the queue; a component not in the ring returns null.
            for (int i = 0; i < components.size(); i++) {
                if (component.equals(components.get(i))) {
                    int index = -1;
                    if (forward) {
                        index = (i < components.size() - 1) ? i + 1 : 0;
                    }
                    else {
                        index = (i > 0) ? i - 1 : components.size() - 1;
                    }
                    return (java.awt.Component) components.get(index);
                }
            }
            return null;
        }

        /**
         * First and last ignore the container and always give the left table and the queue table.
         */
        public java.awt.Component getFirstComponent(Container container) {
            return (java.awt.Component) components.get(0);
        }
        public java.awt.Component getLastComponent(Container container) {
            return (java.awt.Component) components.get(components.size() - 1);
        }
    }

    class BrowseFoldersListener implements DataListener {
        /**
         * The data value is ignored; every event triggers command 6002.
         */
        public void onData(Object data) {
            guiHandler.execute(6002, null);
        }
    } // end of class BrowseFoldersListener

    /**
     * Handles toolbar and panel actions
     */
    private class ExplorerActions implements LiveActionTarget {
        /**
         * Explorer for the panel id
         */
        private final Explorer explorerById(int id) {
            // Panel id 1 is the local explorer and 2 the remote one; any other id logs a warning
            // and returns null, which every caller checks.
            Explorer explorer;
            if (1 == id) {
                explorer = getLeftExplorer();
            }
            else if (2 == id) {
                explorer = getRightExplorer();
            }
            else {
                explorer = null;
            }

            if (null == explorer) {
                DebugLog.log("No valid explorer for id: " + id, DebugLog.Level.WARNING, true);
            }
            return explorer;
        }

        public void selectItems(int action) {
            // Toolbar selections go through showToolbarAction, so only ids 1 to 3 do anything.
            showToolbarAction(action);
        }
        public void onActionAdded(int command, JComponent component) {
            // Actions reported before the action manager exists are not recorded.
            if (actions != null) {
                actions.addAction(component, command);
            }
        }
        public void onActionRemoved(int command, JComponent component) {
            if (actions != null) {
                actions.removeAction(component, command);
            }
        }

        /**
         * Nothing happens without a command object; otherwise the chosen explorer prepares its
         * refresh before command 72 (local) or 71 (remote) is sent.
         */
        public void refreshItems(int id) {
            if (guiHandler != null) {
                Explorer explorer = explorerById(id);
                if (null != explorer) {
                    explorer.prepareRefresh();
                }
                if (id == 1) {
                    guiHandler.execute(72, null);
                }
                else if (id == 2) {
                    guiHandler.execute(71, null);
                }
            }
        }

        public void onActionsCleared(JComponent source) {
            if (actions != null) {
                actions.clearActions();
            }
        }

        public void createFolder(int id) {
            Explorer explorer = explorerById(id);
            if (null != explorer) {
                explorer.createFolder();
            }
        }
        public void showView(int id) {
            Explorer explorer = explorerById(id);
            if (null != explorer) {
                explorer.openSelected();
            }
        }
        public void renameItem(int id) {
            if (DebugFlags.TRACE_VIEW) {
                // Trace output only; any id other than 1 is shown as remote.
                DebugLog.print(DebugFlags.GUI_CHANNEL, "Rename from panel N: " + id + " = " + (id == 1 ? "local" : "remote" ));
            }
            Explorer explorer = explorerById(id);
            if (null != explorer) {
                explorer.rename();
            }
        }
        public void deleteItems(int id) {
            Explorer explorer = explorerById(id);
            if (null != explorer) {
                explorer.remove();
            }
        }
        public void onProperties(int id) {
            Explorer explorer = explorerById(id);
            if (null != explorer) {
                explorer.showProperties();
            }
        }

        public void raisePriority() {
            // Queue actions go through the lazily created panel handler; both priority changes
            // pass a step of 1.
            getExplorerPanel().execute(30, new Integer( 1 ) );
        }
        public void lowerPriority() {
            getExplorerPanel().execute(31, new Integer( 1 ) );
        }
        public void pauseTask() {
            getExplorerPanel().execute(33, null);
        }
        public void pauseAllTasks() {
            getExplorerPanel().execute(1300, null);
        }
        public void startTask() {
            getExplorerPanel().execute(54, null);
        }
        public void startAllTasks() {
            getExplorerPanel().execute(1301, null);
        }
        public void deleteTask() {
            getExplorerPanel().execute(32, null);
        }
        public void deleteAllTasks() {
            getExplorerPanel().execute(34, null);
        }
        /**
         * The same command that toolbar id 3 sends.
         */
        public void processSelectedTasks() {
            if (guiHandler != null) {
                guiHandler.execute(84, null);
            }
        }
        public void setIconView(Integer id) {
            if (guiHandler != null) {
                guiHandler.execute(60, id);
            }
        }
        public void selectAllTasks() {
            getExplorerPanel().execute(1400, null);
        }
        public void showViews(int id, JComponent comp) {
            // Unlike the other callbacks, the views and filter menus use actions without a null
            // check.
            actions.showViews(id, comp);
        }
        public void showFilter(int id, JComponent comp) {
            actions.showFilter(id, comp);
        }
        public void selectAllItems(int id) {
            Explorer explorer = explorerById(id);
            if (null != explorer) {
                explorer.getTable().selectAll();
            }
        }
        public void setAnchor(JComponent c) {
            // the menus are shown at the component of their action
        }
    }

    class DividerListener implements PropertyChangeListener {
        /**
         * Any property change of the main splitter, not only its divider location, revalidates the
         * window.
         */
        public void propertyChange( PropertyChangeEvent e ) {
            revalidateWindow();
        } // end of propertyChange(.)
    }
} // end of class DualPanelClient
