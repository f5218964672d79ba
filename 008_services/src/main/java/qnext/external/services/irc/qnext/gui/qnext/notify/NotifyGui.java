/*
 * Notify settings panel built on a NotifyTablePanel. It lists NotifyEntry rows in a
 * single-selection table and edits them through one shared NotifyEditDialog. The constructor
 * creates the skin panel, its binding and a table model whose column titles come from the skin.
 * build must run before the table is used: it installs the model, enables the edit and delete
 * actions only while a row is selected, and opens editing on double-click. selectedEntry links the
 * dialog actions to saveEntry: null means add, otherwise the referenced row is replaced. refresh
 * and addChangeListener push the controller's NotifyConfig to registered listeners.
 */
package qnext.external.services.irc.qnext.gui.qnext.notify;

import com.qnext.skin.InstanceTable;
import com.qnext.skin.SkinDialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import qnext.external.services.common.gui.skin.SkinBindable;
import qnext.external.services.common.gui.skin.SkinRefreshable;
import qnext.external.services.common.gui.skin.SkinUtil;
import qnext.external.services.diagnostics.reporting.ErrorReporter;
import qnext.external.services.diagnostics.reporting.ErrorReporter.ErrorLevel;
import qnext.external.services.irc.qnext.gui.qnext.components.table.ColumnNamesProvider;
import qnext.external.services.irc.qnext.gui.qnext.settings.AbstractNotifyPanel;
import qnext.external.services.irc.qnext.gui.qnext.panels.notify.edit.NotifyEditDialog;
import qnext.external.services.irc.qnext.gui.qnext.views.tables.DefaultSkinBinding;
import qnext.external.services.irc.qnext.gui.qnext.views.tables.NotifyTablePanel;
import qnext.external.services.irc.qnext.modes.MessageFormatter;
import qnext.external.services.irc.qnext.modes.SkinTextKeys;
import qnext.services.api.SkinAPI;

/**
 * NotifyGui GUI class
 * 
 */
public class NotifyGui extends AbstractNotifyPanel implements
        NotifyActions, SkinRefreshable {
    /**
     * Fixed column titles used when the skin has no MessageFormatter.
     */
    private static final String NICK = "Nick";
    private static final String NOTE = "Note";
    private NotifyEditDialog editDialog;
    /**
     * Null while adding; otherwise the row being edited, which saveEntry replaces.
     */
    private NotifyEntry selectedEntry;
    private MouseAdapter tableClickListener;
    private ListSelectionListener selectionListener;
    private ColumnNamesProvider tableModel;
    private InstanceTable table;
    /**
     * Each listener receives the controller's NotifyConfig when it is added and again on every
     * refresh.
     */
    private List changeListeners;

    /**
     * Constructor
     * 
     * @param skinAPI
     */
    public NotifyGui(SkinAPI skinAPI) {
        super(skinAPI);

        // A failure anywhere in setup is reported at FATAL level instead of being thrown to the
        // caller.
        try {
            // initialize the panel
            skinPanel = new NotifyTablePanel();
            skinObject = skinPanel.getSkinObject();
            skinObject.setSkinApi(skinAPI);

            // bind to all skin-related objects
            SkinBindable binding = new DefaultSkinBinding();
            binding.attach(this);
            skinObject.addBinding(binding);

            final MessageFormatter formatter = MessageFormatter
                    .forSkin(skinAPI.getSkin());
            // Titles are looked up on each call through the formatter captured at construction;
            // with no formatter the fixed Nick and Note titles are used.
            tableModel = new ColumnNamesProvider() {
                @Override
                public String[] getColumnNames() {
                    String nick = NICK;
                    String note = NOTE;
                    if (null != formatter) {
                        nick = formatter.getText(SkinTextKeys.NICK_COLUMN);
                        note = formatter.getText(SkinTextKeys.NOTE_COLUMN);
                    }
                    return new String[] { nick, note };
                }

            };

            changeListeners = new LinkedList();
        }
        catch (Exception e) {
            // fatal error
            ErrorReporter.report("KIRCNotifyGui not initialized",
                    ErrorLevel.FATAL, true);
        }
    }

    /**
     * Construct, load and attach to the parent
     * 
     * @exception Exception
     */
    @Override
    public void build() throws Exception {
        super.build();

        // create table
        table = ((NotifyTablePanel) skinPanel).getNotifyTable();
        table.getTableHeader().setReorderingAllowed(false);
        table.setModel(tableModel);

        // With single selection, edit and delete act on the one row that getSelectedRow reports.
        table.getSelectionModel().setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION);

        // build the table listener
        tableClickListener = new MouseAdapter() {

            /**
             * On mouse click
             * 
             * @param arg0
             *            - mouse event
             */
            @Override
            public void mouseClicked(MouseEvent arg0) {
                // is double click ?
                if (2 == arg0.getClickCount() && table.isEnabled()) {
                    // edit
                    openEditDialog();
                }
            }
        };

        // build selection listener
        selectionListener = new ListSelectionListener() {

            // Acts only after the selection settles, enabling the selection actions when some row
            // is selected (index not -1) and disabling them otherwise.
            public void valueChanged(ListSelectionEvent arg0) {

                // selection settled ?
                if (false == arg0.getValueIsAdjusting()) {
                    // set row selected flag
                    boolean rowSelected = table.getSelectedRow() != -1;
                    ((NotifyTablePanel) skinPanel).setSelectionActionsEnabled(rowSelected);
                }
            }
        };

        // assign listeners
        table.getSelectionModel().addListSelectionListener(selectionListener);
        table.addMouseListener(tableClickListener);
    }

    /**
     * Release all resources
     */
    @Override
    public void dispose() {
        // Listener removal and dialog release are handed to SkinUtil.invokeLater as a Runnable,
        // while super.dispose is called directly afterwards.
        SkinUtil.invokeLater(new Runnable() {

            /**
             * Release resources
             */
            public void run() {
                // remove all listeners
                table.getSelectionModel().removeListSelectionListener(
                        selectionListener);
                table.removeMouseListener(tableClickListener);
                // clear dialog
                if (null != editDialog) {
                    editDialog.release();
                }
            }
        });

        // from super
        super.dispose();
    }

    /**
     * Refresh components
     */
    @Override
    public void refresh() throws IllegalStateException {
        super.refresh();
        // The cast requires the controller to be a NotifyController; listeners are notified in the
        // order they were added.
        for (Iterator iter = changeListeners.iterator(); iter.hasNext();) {
            NotifyConfigListener l = (NotifyConfigListener) iter.next();
            l.configChanged(((NotifyController) controller).getConfig());
        }
    }

    /**
     * add a change listener
     * 
     * @param l
     */
    public void addChangeListener(NotifyConfigListener l) {
        // Null is ignored, and a listener added twice is stored twice and notified twice on each
        // refresh.
        if (null != l) {
            changeListeners.add(l);
            // when added , make the current data known to the listener
            l.configChanged(((NotifyController) controller).getConfig());
        }
    }

    /**
     * remove a change listener
     * 
     * @param l
     */
    public void removeChangeListener(NotifyConfigListener l) {
        changeListeners.remove(l);
    }

    /**
     * Factory method for edit dialog
     * 
     * @return a new NotifyEditDialog
     */
    private NotifyEditDialog createEditDialog() {
        // Called only from openAddDialog and openEditDialog on first use; the dialog is then
        // reused for later opens.
        return new NotifyEditDialog(owner,
                (SkinDialog) skinObject.getComponent(), this);
    }

    public void openAddDialog() {
        if (null == editDialog) {
            editDialog = createEditDialog();
        }
        // Clearing the selection makes the next saveEntry add a new row rather than replace one.
        selectedEntry = null;
        editDialog.open();
    }

    public void openEditDialog() {
        if (null == editDialog) {
            editDialog = createEditDialog();
        }
        // With no row selected the index is -1, and editing goes ahead only when getItem returns a
        // non-null entry.
        int index = table.getSelectedRow();
        selectedEntry = (NotifyEntry) tableModel
                .getItem(index);
        if (null != selectedEntry) {

            editDialog.edit(selectedEntry);
        }
    }

    public void deleteSelected() {
        // Removes the row at the current selection index; once the model is empty the edit and
        // delete actions are disabled.
        tableModel
                .removeItem(table.getSelectedRow());
        if (tableModel.isEmpty()) {

            ((NotifyTablePanel) skinPanel).setSelectionActionsEnabled(false);
        }
    }

    public void saveEntry() {
        // Nick and note are trimmed, so a nick made only of spaces becomes empty and the save is
        // dropped with no message, leaving selectedEntry unchanged.
        String nick = editDialog.getNick().trim();
        String note = editDialog.getNote().trim();
        boolean soundOnline = editDialog.isSoundOnline();

        boolean soundOffline = editDialog.isSoundOffline();

        boolean performWhois = editDialog.isPerformWhois();

        if (0 == nick.length()) {
            // nick is mandatory
            return;
        }

        // create new entry
        NotifyEntry entry = new NotifyEntry(nick, note, soundOnline,
                soundOffline, performWhois);
        // When editing, the row is found by nick through NotifyEntry.equals. For example, renaming
        // bob to alice looks up the row holding bob and puts the new alice entry at that index.
        if (null == selectedEntry) {

            tableModel.addItem(entry);
        }
        else {
            int i = tableModel
                    .indexOf(selectedEntry);
            tableModel.setItem(entry, i);
        }
        // Reset so that a later save adds a row unless openEditDialog picks a row again.
        selectedEntry = null;
    }

    public void clearSelection() {
        // Lets the dialog side drop a pending edit, so the next save adds a row instead of
        // replacing one.
        selectedEntry = null;
    }

}
