package qnext.external.services.jukebox.configurator.izone.view;

import com.qnext.skin.FrameLabel;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstanceList;
import com.qnext.skin.InstancePanel;
import com.qnext.skin.InstanceQuery;
import com.qnext.skin.InstanceScrollPane;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.Skin;
import com.qnext.skin.SkinWindow;

import java.awt.Color;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import qnext.external.services.common.gui.SkinAction;
import qnext.external.services.common.gui.dnd.FileDropListener;
import qnext.external.services.common.gui.dnd.FileDropTransferHandler;
import qnext.external.services.common.gui.folderchooser.FolderChooserPanel;
import qnext.external.services.common.gui.resources.ResourceProvider;
import qnext.external.services.common.gui.resources.SkinResources;
import qnext.external.services.common.gui.skin.SkinComponents;
import qnext.external.services.common.gui.skin.TextMeasure;
import qnext.external.services.table.selection.CellSelectionTable;
import qnext.external.services.jukebox.configurator.settings.folders.FolderSettingsBase;
import qnext.external.services.lib.ui.DashedBorder;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.services.api.SkinAPI;

/**
 * Represents folder settings that are attached
 * to a skin panel and are able to visualize the panel and
 * control its operations</p>
 */
public class ZoneViewPanel extends FolderSettingsBase implements ItemHandler,
        ViewModeControl, FileDropListener, Destroyable {

    /**
     * Holds the skin panel</p>
     */
    private InstancePanel skinPanel;

    /**
     * Holds the 'no content' view skin component</p>
     */
    private JComponent noContentView;

    /**
     * Holds the view items container</p>
     */
    private ControlBase itemView;

    /**
     * Holds the view items model</p>
     */
    private ItemListModel itemModel;

    /**
     * Maps the possible view modes</p>
     */
    private final static int DEFAULT_VIEW_MODE = MODE_ONE;
    /**
     * Both the list and table modes map to MODE_TWO.
     */
    private final static int LIST_VIEW_MODE = MODE_TWO;
    private final static int TABLE_VIEW_MODE = MODE_TWO;

    /**
     * Holds the model selected view mode</p>
     */
    private static int currentViewMode = DEFAULT_VIEW_MODE;

    /**
     * Maps the available view modes</p>
     */
    public static final int MODE_LIST = 0;
    public static final int MODE_TABLE = 1;

    /**
     * Holds the view widget type</p>
     */
    private final int viewMode;

    /**
     * Holds the view's popup menu</p>
     */
    private ItemPopupMenu popupMenu;
    private PopupMouseListener mouseHandler;

    /**
     * Holds the input source to notify on files addition an removal</p>
     */
    private FileCollection dropListener;

    /**
     * Holds the destruction flag</p>
     */
    private volatile boolean destroyed = false;

    /**
     * Holds the local resources
     */
    private final ResourceProvider resources;

    /**
     * Constructs a folder settings object
     * @param skinClient the skin client object</p>
     * @param viewMode the view mode for the panel</p>
     */
    public ZoneViewPanel(final SkinAPI skinClient, final int viewMode) {
        // Call the super constructor
        super(skinClient);

        // Validate the view mode
        if ((viewMode != MODE_LIST) && (viewMode != MODE_TABLE)) {
            // Only MODE_LIST and MODE_TABLE are accepted; createItemView relies on this.
            throw new IllegalArgumentException("Invalid view mode");
        }

        // Store the view mode
        this.viewMode = viewMode;

        // Create the resources to be used locally
        resources = new InputBorderSkin(skinClient.getSkin());

        // Set the scan interval to -1
        scanInterval = -1L;
    }

    /**
     * Sets the input source to be notified on files addition and removal</p>
     * @param dropListener the source to notify on file events</p>
     */
    final void setDropListener(final FileCollection dropListener) {
        this.dropListener = dropListener;
    }

    /**
     * Attaches the folder settings to its skin panel</p>
     * @param panel the panel resources that build the visualization
     * for the folder settings</p>
     */
    final void attachPanel(final InstancePanel panel) {
        // Store the panel
        this.skinPanel = panel;

        // Set no particular layout for the panel
        skinPanel.setLayout(null);

        // Start listening for cascade border changes
        TextMeasure.initQuery((InstanceQuery) skinPanel);

        // Create the model and its listener
        itemModel = new ItemListModel();
        // Every model change toggles between the item view and the 'no content' view.
        final TableModelListener modelListener = new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                updateContentVisibility();
            }
        };
        itemModel.addTableModelListener(modelListener);

        // Build the 'no content' view and the view itself
        noContentView = createNoContentView(resources);
        // The model must exist before this, since the view is built around it, and skinPanel must
        // already be set for the views to attach to.
        itemView = createItemView(resources);

        // Create the view mouse listener and start tracking the view
        mouseHandler = new PopupMouseListener();
        // Called after the view is created because it registers on the view component and its
        // viewport.
        setMouseListening(true);

        // Create the deletion action
        final RemoveItemAction removeAction = new RemoveItemAction();

        // Apply the removal action to the view
        final InputMap tableInput = itemView.getComponent().getInputMap();
        // Binds the Delete key of the view to the remove action.
        tableInput.put(removeAction.getKeyStroke(), removeAction.getActionKey());

        final ActionMap tableActionMap = itemView.getComponent().getActionMap();
        tableActionMap.put(removeAction.getActionKey(), removeAction);

        // Register the drop transfer handler
        applyTransferHandler(new FileDropTransferHandler(this));

        // Re-layout the panel
        SkinWindow.getSkinFrame(skinPanel).getSkinContentPane().resizeComponents();

        // Choose the default panel mode
        setViewMode(currentViewMode);
    }

    private void setMouseListening(final boolean enable) {
        // Register or de-register the view mouse events
        final JComponent component = itemView.getComponent();
        if (enable) {
            component.addMouseListener(mouseHandler);
        } else {
            component.removeMouseListener(mouseHandler);
        }

        // Register the viewport container, if found
        final Container parent = component.getParent();
        // Listening on the viewport also catches clicks in the empty area below the rows.
        if ((null != parent) && (parent instanceof JViewport)) {
            if (enable) {
                parent.addMouseListener(mouseHandler);
            } else {
                parent.removeMouseListener(mouseHandler);
            }
        }
    }

    private void applyTransferHandler(final TransferHandler transferHandler) {
        // Apply the transfer handler to the display components
        noContentView.setTransferHandler(transferHandler);
        final JComponent component = itemView.getComponent();
        component.setTransferHandler(transferHandler);

        // Apply for the viewport container, if is set
        final Container parent = component.getParent();
        // The viewport also receives the handler so drops on empty space are accepted.
        if ((null != parent) && (parent instanceof JViewport)) {
            // Cast to javax component
            ((JComponent) parent).setTransferHandler(transferHandler);
        }
    }

    private JComponent createNoContentView(final ResourceProvider resources) {
        final String labelText = resources.getString("IDS_JB_IZONE_VIEW_NOCONTENT_LABEL_DND");

        // Create the container
        final InstancePanel contentPanel = SkinComponents.createPanel(skinApi.getUtility(), null, "Panel.NoContent");
        SkinComponents.attach(skinApi.getSkin(), skinPanel, contentPanel);
        // The dashed border uses the skin's border color with 2 and 2 as its dash settings.
        final Color borderColor = TextMeasure.getColor(skinApi.getSkin(), "IZONE.BORDER.COLOR");
        contentPanel.setBorder(new DashedBorder(borderColor, 2, 2));

        // Set insets so that the text is not touching the border
        TextMeasure.setInsets(contentPanel, new Insets(8, 8, 0, 8));

        // Create the label and set its text
        final InstanceLabel infoLabel = SkinComponents.createLabel(skinApi.getUtility(), null, null);
        infoLabel.setText(labelText);

        // Fill the content panel
        final FrameLabel innerLabel = (FrameLabel) infoLabel.getFrameComponent();

        // Start with 0 left and stretch the label horizontally
        TextMeasure.setBounds(infoLabel, "0", "23", "parent.width", "0");

        // Allow resizing to 0 height (not take up any space)
        innerLabel.getBounds().setAdjustZeroHeight(true);
        innerLabel.setJustification(SwingConstants.LEFT);

        // Add the label and return the panel
        SkinComponents.attach(skinApi.getSkin(), contentPanel, infoLabel);
        return contentPanel;
    }

    private ControlBase createItemView(final ResourceProvider resources) {
        // Create the view depending on the panels' view mode
        final ControlBase result;
        final InstanceScrollPane scrollPane;
        // The ZoneViewPanel's mode picks a list or a cell-selection table, both inside a template
        // scroll pane.
        if (viewMode == MODE_LIST) {
            // Create the template compatible scroll pane and have
            // it running
            scrollPane = (InstanceScrollPane) skinApi.getUtility().createTemplateList(true);
            final InstanceList instanceList = (InstanceList) scrollPane.getViewport().getView();

            // Build the list view
            result = new ItemListView(instanceList, resources, itemModel);
        } else if (viewMode == MODE_TABLE) {
            // Create the template compatible scroll pane and have
            // it running
            scrollPane = (InstanceScrollPane) skinApi.getUtility().createTemplateTable(true);
            final InstanceTable instanceTable = (InstanceTable) scrollPane.getViewport().getView();
            final CellSelectionTable table = new CellSelectionTable(skinApi, instanceTable);
            table.initDefault();

            // Build the table view
            result = new TableListView(table, resources, itemModel);
        } else {
            // Not recognized view mode
            throw new IllegalArgumentException("Invalid view mode");
        }

        // Start listening for template changes for the scroll pane
        // and remove existing borders
        TextMeasure.initQuery((InstanceQuery) scrollPane);
        scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        scrollPane.setViewportBorder(null);

        // Attach the scroll pane (containing the view) to the panel
        SkinComponents.attach(skinApi.getSkin(), skinPanel, scrollPane);
        return result;
    }

    private void updateContentVisibility() {
        // Empty model shows the 'no content' view, anything else shows the item view.
        final boolean hasContent = (itemModel.getSize() > 0);
        showContent(hasContent);
    }

    private void showContent(final boolean contentPresent) {
        noContentView.setVisible(contentPresent == false);
        itemView.getComponent().setVisible(contentPresent == true);
    }

    /**
     * @see ItemHandler#removeItem(String)
     */
    public void removeItem(final String fullPath) {
        // Create item from the specified file
        final ViewItem item = ViewItem.forFullPath(fullPath);

        // Run in the event dispatch thread
        TextMeasure.runOnEdt(new Runnable() {
            public void run() {
                itemModel.removeItem(item);
            }
        });

    }

    /**
     * @see ItemHandler#addItem(ResourceItem)
     */
    public void addItem(final ResourceItem item) {
        // Items arriving after destroy are dropped.
        if (destroyed) {
            return;
        }
        // Formulate a view item from the resource item and add it
        addViewItem(ViewItem.create(item, resources));
    }

    private void addViewItem(final ViewItem item) {
        // Checked again because destroy may run between addItem and this point from another
        // thread.
        if (destroyed) {
            return;
        }
        // Model changes are made on the event dispatch thread.
        TextMeasure.runOnEdt(new Runnable() {
            public void run() {
                // Add the item to the model
                itemModel.addItem(item);
            }
        });
    }

    /**
     * Checks whether the view content is empty</p>
     * @return true if the itemModel is empty
     */
    final boolean isEmpty() {
        // The view is empty if the itemModel size is 0
        return itemModel.getSize() <= 0;
    }

    /**
     * Gets the list of library paths currently set
     * @return	the list of library paths or null if settings don't
     * 			have associated libraries
     *
     * @see FolderSettingsBase#getLibraryPaths()
     */
    @Override
    protected List getLibraryPaths() {
        // Returns the dropped files as strings, or null when no drop listener is set.
        if (null != dropListener) {
            final List addedFiles = dropListener.getFiles();
            final List result = new ArrayList(addedFiles.size());

            // Add each item in the file list
            final Iterator iterator = addedFiles.iterator();
            while (iterator.hasNext()) {
                final File f = (File) iterator.next();
                result.add(f.toString());
            }
            return result;
        }
        return null;
    }

    /**
     * Gets the folder chooser instance for this folder settings
     * @return the folder chooser or null if the settings don't have one attached
     *
     * @see FolderSettingsBase#getFolderChooser()
     */
    @Override
    protected FolderChooserPanel getFolderChooser() {
        // Don't use folder selection
        return null;
    }

    /**
     * Applies the selected settings paths
     * @param paths the paths to be set
     *
     * @see FolderSettingsBase#applyPaths(String[])
     */
    @Override
    protected void applyPaths(final String[] paths) {
        // Don't support storing the selected paths
    }

    /**
     * Stores the selected paths
     */
    @Override
    protected void commit() {
        // Don't support storing the selected paths
    }

    public void destroy() {
        // Start destruction and remove current panel content
        destroyed = true;
        // The transfer handlers are removed before the panel is emptied, while the components can
        // still be reached.
        applyTransferHandler(null);
        skinPanel.removeAll();
        itemModel.clear();

        // Needs itemView and its parent viewport, which are unchanged by removeAll on the skin
        // panel.
        setMouseListening(false);
    }

    // ===========================================================
    // File drop listener implementation
    // ===========================================================
    /**
     * @see FileDropListener#dropFile(File)
     */
    public boolean sendFile(final File file) {
        if (null != dropListener) {
            // Wraps the single file so the listener always receives a list.
            final List list = Arrays.asList(new File[]{file});
            dropListener.addFiles(list);
        }
        // The drop is reported as handled even when no listener is set.
        return true;
    }

    /**
     * @see FileDropListener#dropFiles(File[])
     */
    public boolean dropFiles(final File[] files) {
        if (null != dropListener) {
            final List list = Arrays.asList(files);
            dropListener.addFiles(list);
        }
        return true;
    }

    /**
     * @see FileDropListener#acceptsDrop()
     */
    public boolean canDrop() {
        // The view always accepts file drops
        return true;
    }

    /**
     * @see ViewModeControl#removeSelected()
     */
    public void removeSelected() {
        // Check for selection
        final int[] selected = itemView.getSelectedRows();
        // Nothing is removed from the model here; the drop listener is told and the model follows
        // through removeItem.
        final int indexCount = selected.length;
        if (indexCount > 0) {
            // Clear the selection and start building a removed list
            itemView.clearSelection();
            final List list = new LinkedList();
            for (int i = 0; i < indexCount; i++) {
                // Get the current view item
                final ViewItem item = (ViewItem) itemModel.getItem(selected[i]);

                // Add the item to the removed set
                list.add(new File(item.getIdentifier()));
            }

            // Inform the source listener, if present
            if (null != dropListener) {
                dropListener.removeFiles(list);
            }
        }
    }

    /**
     * @see ViewModeControl#setViewMode(int)
     */
    public void setViewMode(final int viewMode) {
        // Determine the view mode to select
        switch (viewMode) {
            case MODE_ONE:
                // Set the small view mode on the view and store the current view mode for the remaining lifetime of the app
                itemView.setLarge(false);
                break;
            case MODE_TWO:
                // Set the large view mode on the view and store the current view mode for the remaining lifetime of the app
                itemView.setLarge(true);
                break;
            default:
                // Values other than MODE_ONE and MODE_TWO throw and leave the stored mode
                // unchanged.
                throw new IllegalArgumentException("Invalid view: " + viewMode);
        }

        // Record the new 'current' view mode
        currentViewMode = viewMode;
    }

    /**
     * Gets the current view mode</p>
     * @return the current view mode
     */
    public int getViewMode() {
        // Check the current view
        int mode = MODE_ONE;
        // Read back from the view rather than from the stored static mode.
        if (itemView.isLarge()) {
            mode = MODE_TWO;
        }
        return mode;
    }

    private boolean handlePopupTrigger(final MouseEvent me) {
        // Check for popup activation
        if (me.isPopupTrigger()) {
            // Create the popup menu if needed
            if (null == popupMenu) {
                // The popup menu is created lazily on the first trigger and reused afterwards.
                popupMenu = new ItemPopupMenu(skinApi, this);
            }

            // Check again for successful creation
            if (null != popupMenu) {
                // Check for selected items
                final boolean selected = itemView.getSelectedRows().length > 0;

                // and set the right remove items menu item state
                popupMenu.updateMenuFlags(selected, true);

                // Update the check state for view modes
                popupMenu.updateForViewMode(getViewMode());

                // Show the menu
                popupMenu.showMenu(me.getComponent(), me.getX(), me.getY());

                // Consume the event
                me.consume();
                // The event is consumed so other listeners do not act on the popup click.
                return true;
            }
        }
        return false;
    }

    private static final class InputBorderSkin extends SkinResources {
        /**
         * Adds a one-pixel red line border under the "Border.Input" key on top of the skin
         * resources.
         */
        public InputBorderSkin(final Skin skin) throws NullPointerException {
            super(skin);

            // Add the input border
            putResource("Border.Input", new LineBorder(Color.RED, 1));
        }
    }

    private class RemoveItemAction extends SkinAction {
        public RemoveItemAction() {
            // Bound to the Delete key in attachPanel.
            super("RemoveItem", KeyEvent.VK_DELETE);
        }

        public void actionPerformed(final ActionEvent e) {
            removeSelected();
        }
    }

    private class PopupMouseListener extends MouseAdapter {
        /**
         * Both press and release are checked because platforms differ in which one reports the
         * popup trigger.
         */
        @Override
        public void mousePressed(final MouseEvent me) {
            // Handle the popup trigger if needed
            handlePopupTrigger(me);
        }

        @Override
        public void mouseReleased(final MouseEvent me) {
            // Handle the popup trigger if needed
            handlePopupTrigger(me);
        }
    }
}
