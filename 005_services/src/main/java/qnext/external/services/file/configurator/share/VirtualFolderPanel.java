/*
 * Runs a configuration panel that pairs a table of virtual folder rows with a folder tree. Folders
 * chosen in the tree, in a file dialog or by drag-and-drop become new rows, and rows can be
 * renamed, removed, sorted and toggled in groups. The constructor wires a wizard model, its GUI
 * controller and an action handler that targets this panel. initGui must then run once to build
 * the table, header, editors and folder chooser and to cache the config storage that saveConfig
 * and refreshView use. Most user events lead to updateButtons, which recomputes share and unshare
 * permissions from both selections, and dispose detaches the listeners added here, including the
 * global focus-manager one.
 */
package qnext.external.services.file.configurator.share;

import com.qnext.common.dialog.choosers.file.FileChooserDialog;
import com.qnext.common.dialog.util.RegularExpressionFileFilter;
import com.qnext.skin.InstancePanel;
import com.qnext.skin.InstanceTable;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileFilter;

import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import qnext.external.services.common.gui.FolderNameCellEditor;
import qnext.external.services.common.gui.dnd.FileDropTarget;
import qnext.external.services.common.gui.dnd.FileTransferHandler;
import qnext.external.services.common.gui.folderselector.FolderSelectorPanel;
import qnext.external.services.common.gui.panel.ConfiguratorPanel;
import qnext.external.services.common.gui.panel.GuiException;
import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.skin.SkinControls;
import qnext.external.services.common.gui.skin.SkinMenuController;
import qnext.external.services.common.gui.skin.SkinTableUtil;
import qnext.external.services.common.gui.table.HeaderRenderer;
import qnext.external.services.table.selection.CellSelectionTable;
import qnext.external.services.common.gui.table.renderer.CheckBoxCellRenderer;
import qnext.external.services.logging.DebugLog;
import qnext.external.services.file.common.ServiceKeys;
import qnext.external.services.file.common.ServiceContext;
import qnext.external.services.file.common.data.config.KFSFolderVirtual;
import qnext.external.services.file.common.data.config.VirtualFolderConfig;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.gui.TransferSkinKeys;
import qnext.external.services.file.common.config.Config;
import qnext.external.services.file.configurator.KFSConfigStorage;
import qnext.external.services.file.configurator.share.view.SharedItem;
import qnext.external.services.file.configurator.share.view.ZoneController;
import qnext.external.services.file.configurator.virtualfolders.VirtualFoldersActionHandler;
import qnext.external.services.file.configurator.virtualfolders.VirtualFoldersWizard;
import qnext.external.services.file.configurator.virtualfolders.VirtualFoldersWizardBase;
import qnext.external.services.file.configurator.virtualfolders.WizardComponentIds;
import qnext.external.services.file.configurator.table.VirtualFolderRow;
import qnext.external.services.file.configurator.table.VirtualFolderTableModel;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.services.api.SkinAPI;

/**
 * Receives share commands from the row and folder popup menus and from the action handler, and
 * takes dropped files through the FileTransferHandler it installs on itself.
 */
public class VirtualFolderPanel extends ConfiguratorPanel implements ShareCommands, FileDropTarget, ZoneController
{
    

    /**
     * Multiple-interval selection lets removeSelected and toggleBooleanCell act on several
     * non-adjacent rows at once.
     */
    private static final int SELECTION_MODE = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
    /**
     * Static, so it is shared by every instance: updateButtons stores the tree's current folder
     * here, and the next panel's folder chooser reopens on it instead of the default folder.
     */
    private static File lastFolder = null;
    

    /**
     * Set at the end of initGui so that a second call is rejected.
     */
    private boolean initialized = false;
    /**
     * View index of the first column that toggleBooleanCell may flip; clicks left of it are
     * ignored. It is 1 when the name column is hidden and 2 otherwise, and in both cases it points
     * at model column 2, because removing column 1 shifts the later view columns left by one.
     */
    private int firstEditableColumn = -1;

    private FocusAdapter focusListener;
    private MouseAdapter tableMouseListener;
    private MouseAdapter parentMouseListener;
    private KeyAdapter keyListener;
    private MouseAdapter folderMouseListener;
    private HeaderClickHandler headerMouseListener;
    private ChangeListener folderSelectionListener;
    private FolderNameEditor nameCellEditor;
    private ListSelectionListener tableSelectionListener;
    private ListSelectionModel selectionModel;
    private PropertyChangeListener focusOwnerListener;
    
    private VirtualFolderRenderer cellRenderer;
    private FileTransferHandler transferHandler;

    /**
     * Wizard created in the constructor; it supplies the table, tree panel, skin instance,
     * component ids and key handler, and is disposed together with the panel.
     */
    private final VirtualFoldersWizardBase contentModel;
    
    private InstanceTable table;
    private FolderSelectorPanel folderChooser;
    private VirtualFolderTableModel virtualModel;
    private KFSConfigStorage storage;

    private HeaderRenderer headerRenderer;
    /**
     * Read from the service context; when true, column 1 is removed from the table view in
     * setupTable.
     */
    private final boolean hideNameColumn;
    /**
     * Created on the first popup trigger over the table and reused afterwards.
     */
    private SkinMenuController rowPopup;
    
    /**
     * Created on the first popup trigger over the folder tree and reused afterwards.
     */
    private SkinMenuController folderPopup;
    
    /**
     * Holds the latest share, selection and unshare flags; actionState pushes them to the share
     * and remove-share buttons. Both stay null until initialize ends, and updateButtons skips that
     * step while they are.
     */
    private SharePermissions popupState;
    private ShareListMenu actionState;
    
    /**
     * The cast unboxes HIDE_NAME_COLUMN, so the context must hold a non-null Boolean under that
     * key. The wizard becomes the superclass model, and its GUI controller gets the skin API and
     * an action handler whose target is this panel.
     */
    public VirtualFolderPanel(ServiceContext configuration) {
        super((SkinAPI) configuration.get(ServiceKeys.SKIN_API));
        this.hideNameColumn = (Boolean) configuration.get(ServiceKeys.HIDE_NAME_COLUMN);
        
        this.contentModel = new VirtualFoldersWizard();
        super.model = this.contentModel;
        this.guiController = this.contentModel.getGuiController();
        this.guiController.setSkinApi(this.skinApi);
        
        VirtualFoldersActionHandler actionHandler = new VirtualFoldersActionHandler(this.contentModel.getActionContext());
        actionHandler.setTarget(this);
        
        this.guiController.addActionHandler(actionHandler);
    }
    

    /**
     * Throws IllegalStateException on a second call. storage is taken from configStorage only
     * after super.initGui and initialize have run, and saveConfig and refreshView depend on it.
     */
    @Override
    public void initGui() throws Exception {
        
        if (true == this.initialized) {
            throw new IllegalStateException("Gui already initialized!");
        }
        
        super.initGui();
        
        this.initialize();
        
        this.storage = (KFSConfigStorage)this.configStorage;
        
        this.initialized = true;
        
    }
    
    

    /**
     * The table is built before the folder chooser, and the two permission holders are created
     * last.
     */
    private void initialize() {
        
        this.setupTable();
        
        this.setupFolderChooser();
        
        WizardComponentIds contentIds = (WizardComponentIds)this.contentModel.getComponentIds();
        
        String[] buttonIds = new String[] {
                contentIds.shareButtonId,
                contentIds.removeShareButtonId,
        };
        
        this.actionState = new ShareListMenu(this.contentModel, buttonIds);
        this.popupState = new SharePermissions();
        
    }
    
    

    private void setupTable() {
        
        // The table comes from the wizard rather than being created here, so its placement in the
        // skin is decided there.
        this.table = this.contentModel.getVirtualFoldersTable();
        this.table.setSelectionMode(SELECTION_MODE);
        
        // One handler instance goes on both the surrounding wizard panel and the table, so drops
        // on either are handed to this panel.
        this.transferHandler = new FileTransferHandler(this);
        this.contentModel.getVirtualFolderPanel().setTransferHandler(this.transferHandler);
        this.table.setTransferHandler(this.transferHandler);
        
        this.selectionModel = this.table.getSelectionModel();
        this.tableSelectionListener = new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e) {
                // Acts only on the final event of a selection change: it refreshes the buttons,
                // then reads model column 1 of the lead selected row as a path. If that path
                // exists, the tree moves to it, using the parent folder when the path is a file.
                if (!e.getValueIsAdjusting()) {
                    updateButtons();
                    int selectedRow= table.getSelectedRow();
                    String remoteName = (String)table.getModel().getValueAt( selectedRow , 1 );
                    if( remoteName != null ){
                        File file = new File( remoteName );
                        if( file.isFile())
                            file = file.getParentFile();
                        if( file.exists() )
                        folderChooser.setSelectedFolder( file );
                    }
                }
            }
        };
        this.selectionModel.addListSelectionListener(this.tableSelectionListener);
        
        this.focusListener = new FocusAdapter() 
        {
            // Any time the table gains focus, the buttons are recomputed.
            public void focusGained(FocusEvent e) {
                updateButtons();
            }
            
            public void focusLost(FocusEvent e) {
                // Losing focus mid-edit recomputes the buttons, because updateButtons treats an
                // edit in column 0 as having no selection.
                if (table.isEditing()) {
                    updateButtons();
                }
            }
        };
        this.table.addFocusListener(this.focusListener);
        
        this.tableMouseListener = new MouseAdapter() 
        {
            // Both press and release check for a popup, because in Swing the popup trigger comes
            // with the press on some platforms and with the release on others.
            public void mousePressed(MouseEvent e) {
                handleRowPopup(e);
            }
            
            public void mouseReleased(MouseEvent e) {
                // A release that did not open a popup may be a click inside a multi-row selection;
                // in that case the boolean cell is flipped for every selected row and the event is
                // consumed.
                if (false == handleRowPopup(e)) {
                    Point p = e.getPoint();
                    int row = table.rowAtPoint(p);
                    int column = table.columnAtPoint(p);
                    if (true == toggleBooleanCell(row, column)) {
                        e.consume();
                    }
                }
            }
        };
        this.table.addMouseListener(this.tableMouseListener);
        
        // Clicks on the table's container, such as the empty area below the rows, first move focus
        // into the table. A right click there still opens the row popup, and focus then returns to
        // the container.
        final JComponent parent = (JComponent)this.table.getParent();
        if (null != parent) {
            this.table.setRequestFocusEnabled(true);
            this.parentMouseListener = new MouseAdapter()
            {
                public void mousePressed(MouseEvent e) {
                    table.requestFocusInWindow();
                }
                
                public void mouseClicked(MouseEvent e) {
                    int modifiers = e.getModifiers();
                    if ((modifiers & InputEvent.BUTTON3_MASK) != 0) {
                        handleRowPopup(e);
                    }
                    parent.requestFocusInWindow();
                }
            };
            parent.addMouseListener(this.parentMouseListener);
        }
        
        // The model is created before setModel, and setupCellEditor runs after it because the
        // editor is keyed on getColumnClass(0), which asks the installed model.
        this.virtualModel = new VirtualFolderTableModel(this.contentModel);
        
        
        
        this.setupHeader();
        this.table.setModel(this.virtualModel);
        this.setupCellEditor();
        
        // Key presses are forwarded unchanged to the wizard's key handler.
        this.keyListener = new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                contentModel.getKeyHandler().handleKeyPressed(evt);
                }
        };
        this.table.addKeyListener(this.keyListener);
        
        // Typing on a cell does not start an edit, and an open edit is ended when the table loses
        // focus.
        this.table.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
        this.table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        
        
        // Get column models
        TableColumnModel columnModel = this.table.getColumnModel();
        
        
        // One skin tooltip text is shared by the table, its header and its container.
        final String tooltip = this.guiController.getText(TransferSkinKeys.TABLE_TOOLTIP);
       
        this.table.setToolTipText(tooltip);
        
        this.table.getTableHeader().setToolTipText(tooltip );
        if (null != parent) {
            parent.setToolTipText(tooltip);
        }
        
        
        // The layout assumes five columns. Columns 2 to 4 are pinned by fitColumnWidth, while
        // column 0 is measured only and later gets that width as a minimum.
        TableColumn col0 = columnModel.getColumn(0);
        TableColumn col1 = columnModel.getColumn(1);
        TableColumn col2 = columnModel.getColumn(2);
        TableColumn col3 = columnModel.getColumn(3);
        TableColumn col4 = columnModel.getColumn(4);
        
        int w2 = this.fitColumnWidth(col2);
        int w3 = this.fitColumnWidth(col3);
        int w4 = this.fitColumnWidth(col4);
        int w0 = this.measureColumn(col0);
        
        
        // Once column 1 is removed, the view has columns 0, 2, 3 and 4 at view indices 0 to 3.
        if (true == this.hideNameColumn) {
            columnModel.removeColumn(col1);
            this.firstEditableColumn = 1;
        } else {
            // set column widths
            col1.setPreferredWidth(this.table.getPreferredSize().getSize().width - (w2 + w3 + w4 + w0));
            col0.setMinWidth(w0);
            this.firstEditableColumn = 2;
        }
    
        
        
        
        // String cells use the renderer that colours rows with missing folders, and the skin's
        // check-box renderer is installed on the table as well.
        this.cellRenderer = new VirtualFolderRenderer(
                this.skinApi.getUtility(), 
                SwingConstants.LEFT);
        
        
        this.table.setDefaultRenderer(String.class, this.cellRenderer);
        
        CheckBoxCellRenderer.install(this.skinApi.getUtility(), this.table);
        
        KeyboardFocusManager keyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // Registered on the global focus manager and removed in dispose; whenever focus
        // moves to a component in this table's window, every row rechecks whether its folder
        // exists so the renderer can recolour it.
        this.focusOwnerListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {                
                String prop = event.getPropertyName();
                Object newValue = event.getNewValue();
                if ("focusOwner".equals(prop)
                        && newValue != null && newValue instanceof Component) {
                    // Comparing window ancestors limits the existence refresh to focus changes
                    // inside this table's own window.
                    Window w1 = SwingUtilities.getWindowAncestor((Component) newValue);
                    Window w2 = SwingUtilities.getWindowAncestor(table);
                    if (null != table && null != w1 && null != w2
                            && w1.equals(w2)) {
                        for (int i = 0; i < virtualModel.getRowCount(); ++i) {
                            ((VirtualFolderRow) virtualModel.getRowRecord(i)).refreshExists();
                        }
                    }

                }
            }
        };
        keyboardFocusManager.addPropertyChangeListener(this.focusOwnerListener);
        
    }

    

    /**
     * Always reports the panel as complete, whatever the rows hold.
     */
    @Override
    public boolean isComplete() { return true; }

    

    /**
     * Loads the given configuration into the table model and refreshes the buttons; a null
     * container throws IllegalArgumentException.
     */
    public void setContainer(VirtualFolderConfig container) {

        if (null != container) {
            this.virtualModel.loadContainer(container);
            this.updateButtons();
        } else {
            throw new IllegalArgumentException("The container should not be 'null'!");
        }
    }
    

    /**
     * Returns true for every popup trigger, so mouseReleased then skips cell toggling. The menu
     * status is 0 with no selection, 1 with several rows or a single row whose path is a file, and
     * 3 with one folder row; two selected rows, for example, give 1.
     */
    private boolean handleRowPopup(MouseEvent e) {
        
        if (e.isPopupTrigger()) {
            if (null == this.rowPopup) {
                this.rowPopup = new ShareMenu(this.skinApi, this);
            }
            if (null != this.rowPopup) {
                int numSelected = this.table.getSelectedRowCount();
                int currentRow = this.table.getSelectedRow();
                boolean fileSelected = false;
                if (numSelected == 1) {
                    VirtualFolderRow row = (VirtualFolderRow) this.virtualModel.getRowRecord(currentRow);
                    File file = new File(row.getPath());
                    fileSelected = file.isFile();
                }
                int menuStatus = 0;
                if (numSelected > 0) {
                    menuStatus = (numSelected > 1) ? 1 : ((fileSelected) ? 1 : 3);
                }
                this.rowPopup.updateVisibleItems(menuStatus);
                this.rowPopup.showPopup(this.table, e.getX(), e.getY());
                return true;
            }
            
        }
        return false;
    }
    

    /**
     * Tree selection changes refresh the buttons, and presses and releases on the tree may open
     * the folder popup. The tree starts at lastFolder when a previous panel set one and at its
     * default folder otherwise, and then the skin content pane re-lays out its components.
     */
    private void setupFolderChooser() {
        
        InstancePanel panel = this.contentModel.getFileSystemTreePanel();
        this.folderChooser = new FolderSelectorPanel(this.skinApi, panel);
        this.folderChooser.setFileSystemActions(0);
        
        this.folderSelectionListener = new ChangeListener()
        {
            public void stateChanged(ChangeEvent e) {
                updateButtons();
            }
        };
        this.folderChooser.setSelectionChangeListener(this.folderSelectionListener);
        
        this.folderMouseListener = new MouseAdapter()
        {

            public void mousePressed(MouseEvent e) {
                showFolderPopup(e);
                }

            public void mouseReleased(MouseEvent e) {
                showFolderPopup(e);
                }
        };
        this.folderChooser.addFolderTreeMouseListener(this.folderMouseListener);
        
        if (null == lastFolder) {
            this.folderChooser.resetToDefaultFolder();
        } else {
            this.folderChooser.setSelectedFolder(lastFolder);
        }
        
        this.contentModel.getSkinInstance().getSkinContentPane().resizeComponents();
        
    }
    
    private void showFolderPopup(MouseEvent e) {
        
        // The folder popup gets status 1 when the tree's selected folder is shareable and 0
        // otherwise, and it is shown over the component that raised the event.
        if (e.isPopupTrigger()) {
            if (null == this.folderPopup) {
                this.folderPopup = new FolderShareMenu(this.skinApi, this);
            }
            
            if (null != this.folderPopup) {
                
                boolean canShare = false;
                File folder = this.folderChooser.getSelectedFolder();
                if (null != folder && SystemPath.isShareable(folder)) {
                    canShare = true;
                }
                this.folderPopup.updateVisibleItems((canShare) ? 1 : 0);
                this.folderPopup.showPopup((JComponent)e.getSource(), e.getX(), e.getY());
            }
            
        }
    }
    
    

    /**
     * Column reordering is turned off so that the fixed widths and firstEditableColumn keep
     * matching the view order. The header is 15 pixels high and starts with sort state (0, 2) on
     * its renderer.
     */
    private void setupHeader(){
        
        JTableHeader header = this.table.getTableHeader();
        Font font = SkinControls.getHeaderFont();
        header.setFont(font);
        this.headerRenderer = new HeaderRenderer(this.contentModel, header);
        
        header.setDefaultRenderer(this.headerRenderer);
        
        // The click handler commits any open edit on press and sorts on a left click.
        this.headerMouseListener = new HeaderClickHandler(header, this.headerRenderer);
        header.addMouseListener(this.headerMouseListener);
        header.setReorderingAllowed(false);
        header.setPreferredSize(new Dimension(0, 15));
        
        this.headerRenderer.setSortState(0, 2);
        
      }
    

    
    
    

    
    

    /**
     * Writes the table rows into the storage container, then clears the modified flag, but only
     * when the table has at least one row.
     */
    public void selectAll() {
        this.saveConfig();
        if ( true == this.hasRows()) {
            this.setModified(false);
        }
    }

    public void clearSelection() {}

    /**
     * Reloads the table from the storage's current container through setContainer.
     */
    public void refreshView() {
        this.setContainer(this.storage.getContainer());
    }

    /**
     * Copies the table rows into the storage's container and returns that same storage.
     */
    public KFSConfigStorage saveConfig() {
        
        if (Config.DEBUG) {
            DebugLog.print(Config.LOG_CATEGORY, "performSave");
        }
        
        this.virtualModel.saveContainer(this.storage.getContainer());
        return this.storage;
    }
    

    /**
     * Returns priority 50 when rows exist. An empty table throws GuiException carrying the skin's
     * empty-list message instead.
     */
    @Override
    public int getPriority() throws GuiException {
        if (true == hasRows()) {
            return 50;
        } else {
            
            throw new GuiException(TransferSkinKeys.getString(this.skinApi, TransferSkinKeys.EMPTY_LIST_MESSAGE));
        }
    }
    

    /**
     * True when the model has one row or more.
     */
    private boolean hasRows() {
        boolean hasRows = true;
        if (this.virtualModel.getRowCount() <= 0) {
            hasRows = false;
        }
        return hasRows;
    }
    

    /**
     * Adds the folder currently selected in the tree as a new row through addFolder.
     */
    public void refreshMenu() { this.addFolder(this.folderChooser.getSelectedFolder()); }
    

    /**
     * Opens a file dialog positioned at the tree's selected folder, with a filter that matches all
     * names. Each file confirmed there goes through addFolder, and the dialog is disposed whether
     * or not it was confirmed.
     */
    public void enableDetails() {
        File folder = this.folderChooser.getSelectedFolder();

        FileFilter[] filter = new FileFilter[] {
                new RegularExpressionFileFilter(".*", "All Files")};
        FileChooserDialog fc = new FileChooserDialog(this.skinApi, this.skinApi.getFrame(1), null, null,
                folder, true, filter, null);
        fc.show(1);
        if(fc.isConfirmed()){
            File[] files = fc.getChooser().getSelectedFiles();
            for(int i=0;i<files.length;i++) this.addFolder(files[i]);
        } 
        fc.dispose();
    }


    public void removeSelected() {
        
        // Each pass removes the lowest selected row, and the loop ends when getSelectedRow returns
        // -1, which removeRow ignores. selectRow tracks the largest index removed, and selectRow
        // then clamps it, so selection lands after the deleted block or on the last row.
        int selectRow = -1;
        int row=-1;
        do {
            row = this.table.getSelectedRow();
            this.removeRow(row);
            if (row > selectRow) {
                selectRow = row;
            }
        } while (-1 != row);
        
        this.selectRow(selectRow);
        this.updateButtons();
    }

    

    /**
     * Ignores -1, so the final pass of removeSelected removes nothing.
     */
    private void removeRow(int index ) {
        if (-1 != index) {
            this.virtualModel.removeRow(index);
            if (true == Config.DEBUG) {
                DebugLog.print(Config.LOG_CATEGORY, "Remove virtual on " + index);
            }
        }
    }

    

    public void clearAll() {
        
        // Starts editing the name of the selected row
        int index = this.table.getSelectedRow();
        if (-1 != index) {

            // The selection is moved to column 0 first, so the check below sees column 0 and opens
            // the name editor. The editor component then gets focus, so typing goes straight into
            // it.
            this.table.changeSelection(index, 0, false, false);
            
            int column = this.table.getSelectedColumn();
            if (column == 0)
                if (this.table.editCellAt(index, column)) {
                    this.table.getEditorComponent().requestFocusInWindow();
                }

            if (true == Config.DEBUG) {
                DebugLog.print(Config.LOG_CATEGORY, "Rename virtual on " + index);
            }
        }
    }

    

    /**
     * Returns true only if the click is at or right of firstEditableColumn, at least two rows are
     * selected and the clicked row is one of them; single-row clicks are left to the table's own
     * editing.
     */
    private boolean toggleBooleanCell(int row, int col) {
        
        if (col < this.firstEditableColumn) {
            return false;
        }

        // toggle boolean value
        // if > 1 row is selected - change values

        if (false == (2 <= this.table.getSelectedRowCount())) {
            return false;
        }
        
        boolean rowWasSelectedAlready = false;
        int[] selectedRows = this.table.getSelectedRows();
        for (int i = 0; i < selectedRows.length; ++i) {
            if (row == selectedRows[i]) {
                rowWasSelectedAlready = true;
                break;
            }
        }
        if (false == rowWasSelectedAlready) {
            return false;
        }
        
        Object objValue = this.table.getValueAt(row, col);

        Boolean newObjValue = null;

        // Strings are inverted only when they read "true" or "false", ignoring case; any other
        // text leaves newObjValue null and the method returns false. Types other than String and
        // Boolean throw ClassCastException.
        if (objValue instanceof String) {
            String strVal = (String) objValue;
            if (strVal.equalsIgnoreCase("true")) {
                newObjValue = Boolean.FALSE;
            } else if (strVal.equalsIgnoreCase("false")) {
                newObjValue = Boolean.TRUE;
            }
        } else if (objValue instanceof Boolean) {
            Boolean boolValue = (Boolean) objValue;
            newObjValue = (boolValue.booleanValue()) ? Boolean.FALSE
                    : Boolean.TRUE;
        } else {
            throw new ClassCastException(" only string or boolean are supported ");
        }

        if (null != newObjValue) {
            // The inverted value is written to every selected row in the clicked column. For
            // example, with three rows selected and a clicked value of TRUE, all three become
            // FALSE.
            for (int i = 0; i < selectedRows.length; ++i) {
                int index = selectedRows[i];
                this.table.setValueAt(newObjValue, index, col);
            }
            // An edit is then started on the clicked cell, and its editor component is primed with
            // the new value so it shows the same state as the model.
            if (true == this.table.editCellAt(row, col)) {
                TableCellEditor editor = this.table.getCellEditor(row, col);
                editor.getTableCellEditorComponent(this.table, newObjValue,
                        true, row, col);
            }

            this.table.repaint();

            this.updateButtons();
            
            return true;
        }

        return false;
    }
    

    public boolean canSave() { return true; }
    
    

    /**
     * Builds a virtual folder from the file and returns false when that gives null. The row is
     * inserted just after the selected row, or at the end when nothing is selected; with 4 rows
     * and no selection, index becomes 3 and the row goes in at 4. It is inserted only when the
     * model's addFolder accepts it, and any Throwable is logged and yields false.
     */
    public boolean addFolder (File folder) {
        
        
        
        try {
        
            KFSFolderVirtual newFolder = KFSFolderVirtual.fromFile(folder);
            if (null == newFolder) {
                return false;
            }
            
            VirtualFolderRow row = new VirtualFolderRow(newFolder);

            int index = this.table.getSelectedRow();
            if (-1 == index) {
                index = this.table.getRowCount()-1;
            }
            if (true == this.virtualModel.addFolder(row)) {
                int selectRow = index + 1;
                this.virtualModel.insertRow(row, selectRow);
                this.selectRow(selectRow);
                if (true == Config.DEBUG) {
                    DebugLog.print(Config.LOG_CATEGORY, "Add virtual: " + newFolder);
                }
                return true;
            }
            if (true == Config.DEBUG) {
                DebugLog.print(Config.LOG_CATEGORY, "Add virtual failed: " + newFolder);
            }
        } catch (Throwable th) {
            DebugLog.logException(th, DebugLog.Level.ERROR);
        }
        return false;
    }
    

    /**
     * Any call disposes the panel, whatever the argument.
     */
    public void setActive(boolean active) {this.dispose();}
    
    
    

    public void refreshItems() {
        throw new IllegalStateException("Not implemented");
    }

    public int getDisplayFlags() {
        throw new IllegalStateException("Not implemented");
    }
    
    public void selectItem(int index) {
        throw new IllegalStateException("Not implemented");
    }
    
    public void reload() {
        throw new IllegalStateException("Not implemented");
    }
    
    public void setItemState(int modelRow, boolean included) {
        throw new IllegalStateException("Not implemented");
    }
    
    public SharedItem lookupItem(SharedItem item, String name) {
        throw new IllegalStateException("Not implemented");
    }
    
    
       

    /**
     * Each file goes through addFolder, and a file it rejects is skipped without notice.
     */
    public void addFiles (File[] files) {
        for (int i=0; i < files.length; i++) {
            this.addFolder(files[i]);
        }
    }
    
    
    

    // Helpers
    
    private void selectRow(int row) {
        
        // Does nothing on an empty table; otherwise it clamps the index into 0 to rowCount - 1, so
        // 7 in a 5-row table selects row 4 and -1 selects row 0.
        int lastRow = this.table.getRowCount();
        if (0 >= lastRow) {
            return;
        }
        
        if (row >= lastRow) {
            row = lastRow-1;
        } else if (row < 0) {
            row = 0;
        }
        
        this.table.setRowSelectionInterval(row, row);
        
    }


    /**
     * Registered for column 0's class, so this editor becomes the default for every column of that
     * class, not only column 0.
     */
    private void setupCellEditor() {
        
        this.nameCellEditor = new FolderNameEditor(this.contentModel);

        this.table.setDefaultEditor(this.table.getColumnClass(0), this.nameCellEditor);
    }


    private void updateButtons() {

        // Check selected folder
        boolean canShare = false;
        File folder = this.folderChooser.getSelectedFolder();
        // Each refresh records the tree's folder so that later panels reopen on it.
        lastFolder = folder;

        if (null != folder) {
            if (SystemPath.isShareable(folder)) {
                canShare = true;
            }

        }

        // Check selection
        int numSelected = this.table.getSelectedRowCount();
        int currentRow = this.table.getSelectedRow();
        // Unsharing needs exactly one selected row.
        boolean hasSelection = numSelected > 0;

        boolean canUnshare = (numSelected == 1);
        // While the name column is being edited, both the selection and the unshare flags are
        // cleared, which turns off the related actions until the edit ends.
        if (this.table.isEditing()) {
            if (this.table.getEditingColumn() == 0) {
                canUnshare = hasSelection = false;
            }
        }

        // A single row whose path is an existing file cannot be unshared, so the third flag is
        // false for it.
        boolean fileSelected = false;
        if (canUnshare) {
            VirtualFolderRow row = (VirtualFolderRow) this.virtualModel.getRowRecord(currentRow);
            File file = new File(row.getPath());
            fileSelected = file.isFile();
        }

        // For example, with one folder row selected, a shareable tree folder and no edit running,
        // the flags become (true, true, true).
        if (null != this.popupState && null != this.actionState) {
            this.popupState.set(canShare, hasSelection,
                    canUnshare && fileSelected == false);
            this.actionState.setPermissions(this.popupState);
        }

        // Enable/Disable table

        boolean hasRows = this.hasRows();

        // Enable/disable button
        this.skinApi.getSkin().performStateAction(this.contentModel.getSkinInstance(),
                ((WizardComponentIds) this.contentModel.getComponentIds()).enableDnDLabelId
                        + '=' + (!hasRows));

        // An empty table is disabled, and its header columns cannot be resized.
        this.table.setEnabled(hasRows);
        this.table.getTableHeader().setResizingAllowed(hasRows);
    }

    /**
     * Commits any open edit through the current editor; the header handler calls it on press so
     * that sorting never runs mid-edit.
     */
    private void stopEditing() {
        
        if (null != this.table && true == this.table.isEditing()) {
            TableCellEditor editor = this.table.getCellEditor();
            if (null != editor) {
                editor.stopCellEditing();
            }
        }
    }

    /**
     * Pins the column to its header text width plus the header icon width plus 20 pixels of
     * padding, but returns only the text width. With text 50 and icon 12, the column is fixed at
     * 82 and 50 is returned.
     */
    private int fitColumnWidth(TableColumn column) {
        int columnWidth = this.measureColumn(column);
        this.setColumnWidth(column, columnWidth + this.contentModel.getHeaderIcon().getIconWidth() + 
                20);
        return columnWidth;
    }

    /**
     * The header value is cast to String, so each column header must be a String.
     */
    private int measureColumn(TableColumn column) {
        return SkinTableUtil.getTextWidth(this.table, (String) column.getHeaderValue());
    }

    /**
     * Equal minimum, maximum and preferred widths keep the column from being resized.
     */
    private void setColumnWidth(TableColumn column, int width) {
        column.setMaxWidth(width);
        column.setPreferredWidth(width);
        column.setMinWidth(width);
    }
    

    /**
     * Relies on initGui having run, because the table, its parent, the folder chooser and the
     * storage are all used without null checks. Listeners come off in the same places they were
     * added, then the renderer, editor and transfer handlers are cleared, and finally the model,
     * the storage controller and the wizard are released.
     */
    @Override
    public void dispose() {
        
        // Remove listeners added manually
        super.dispose();
        
        this.table.removeFocusListener(this.focusListener);
        this.table.removeMouseListener(this.tableMouseListener);
        this.table.getParent().removeMouseListener(this.parentMouseListener);
        this.table.removeKeyListener(this.keyListener);
        this.folderChooser.removeFolderTreeMouseListener(this.folderMouseListener);
        this.folderChooser.setSelectionChangeListener(null);
        this.table.getTableHeader().removeMouseListener(this.headerMouseListener);
        this.selectionModel.removeListSelectionListener(this.tableSelectionListener);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(this.focusOwnerListener);
        
        
        this.cellRenderer = null;
        this.nameCellEditor = null;
        
        this.table.setDefaultRenderer(String.class, null);
        
        // nameCellEditor was set to null above, so this clears the default editor for column 0's
        // class.
        this.table.setDefaultEditor(this.table.getColumnClass(0), this.nameCellEditor);
        
        this.transferHandler = null;
        // The transfer handler is now null, so both the wizard panel and the table stop accepting
        // drops.
        this.contentModel.getVirtualFolderPanel().setTransferHandler(this.transferHandler);
        this.table.setTransferHandler(this.transferHandler);
        
        // Remove all swing component left
        this.table.removeAll();
        
        if (this.table instanceof CellSelectionTable) {
            ((CellSelectionTable)this.table).dispose();
        }

        this.virtualModel.destroy();
        this.storage.setController(null);
        
        this.contentModel.dispose();

    }
    

    // Inner class for file name editor
    private class FolderNameEditor extends FolderNameCellEditor
    {
        /**
         * createEditor must run before the border is set, because the textField it pads is created
         * there; the border adds 4 pixels on the left and right.
         */
        FolderNameEditor(SkinContext component)
        {
            super(component);
            
            super.createEditor();
            
            textField.setBorder(new EmptyBorder(0,4,0,4));
        }
        
        /**
         * Reads view column 0 of the selected row, and returns an empty string when no row is
         * selected.
         */
        @Override
        protected String getOldName() {
            String oldName = "";
            int selectedRow = table.getSelectedRow();
            if (-1 != selectedRow) {
                oldName = (String)table.getValueAt(selectedRow, 0);
            }
            return oldName;
        }
        
        /**
         * A new name is accepted only if VirtualPath accepts it and the model finds no existing
         * path equal to it.
         */
        @Override
        protected boolean isValidName(String oldName, String newName) {
            
            return (VirtualPath.isValidName(newName) &&
                virtualModel.indexOfPath(newName, null) < 0);
        }

        @Override
        protected void onEditFinished() {
            
        }
        
    }
    
    

    /**
     * Maps a left click to a model column and sorts the table by it. For example, with the name
     * column hidden, clicking view column 1 sorts model column 2.
     */
    protected class HeaderClickHandler extends MouseAdapter
    {
        
        private JTableHeader tableHeader;
        private HeaderRenderer headerRenderer;
        
        public HeaderClickHandler(JTableHeader tableHeader, HeaderRenderer headerRenderer) {
            this.tableHeader = tableHeader;
            this.headerRenderer = headerRenderer;
        }
        
        /**
         * Commits any open edit before the header acts on a click.
         */
        public void mousePressed(MouseEvent e) {
            stopEditing();
        }
        
        public void mouseClicked (MouseEvent e) {
            if (e.getButton() == MouseEvent.BUTTON1) {
                // A click while the resize cursor is showing belongs to a column-edge drag, so it
                // does not change the sort.
                if (this.tableHeader.getCursor().getType() == Cursor.E_RESIZE_CURSOR) {
                    return;
                }
                int columnViewIndex = this.tableHeader.columnAtPoint(e.getPoint());
                int index = this.tableHeader.getTable().convertColumnIndexToModel(columnViewIndex);
                
                // The renderer's sort indicator and pressed column change first, then the model is
                // sorted and the buttons are recomputed for the new row order.
                this.headerRenderer.toggleSortState(index);
                this.headerRenderer.setPressedColumn(index);
                this.tableHeader.repaint();
                
                virtualModel.sortByColumn(index);
                updateButtons();
            }
        }
        
    }
    

}
