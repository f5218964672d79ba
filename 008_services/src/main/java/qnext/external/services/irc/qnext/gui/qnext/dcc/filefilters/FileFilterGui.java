/*
 * Drives the DCC file filter page: a skinned view with a table of FileFilterItem rows, add, edit,
 * remove and move actions bound to this object, and a dialog for entering one filter that is made
 * on first use. build must run after the constructor to install the table model and listeners.
 * addItem or editItem opens the dialog and records which row is being edited, and saveItem later
 * writes the dialog's values back as a new or replaced row. Listeners registered here receive the
 * controller's current file filter list at once and again on every refresh.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters;

import com.qnext.skin.InstanceTable;
import com.qnext.skin.SkinDialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import qnext.external.services.common.gui.skin.SkinBindable;
import qnext.external.services.common.gui.skin.SkinRefreshable;
import qnext.external.services.common.gui.skin.SkinUtil;
import qnext.external.services.diagnostics.reporting.ErrorReporter;
import qnext.external.services.diagnostics.reporting.ErrorReporter.ErrorLevel;
import qnext.external.services.irc.qnext.gui.qnext.components.table.TableRow;
import qnext.external.services.irc.qnext.gui.qnext.dcc.DccSettingsListener;
import qnext.external.services.irc.qnext.gui.qnext.dcc.DccSettingsListeners;
import qnext.external.services.irc.qnext.gui.qnext.dcc.DccSettingsPanel;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.FileFilterDialog;
import qnext.external.services.irc.qnext.gui.qnext.skin.views.FileFilterActionBindable;
import qnext.external.services.irc.qnext.gui.qnext.skin.views.FileFilterView;
import qnext.external.services.irc.qnext.modes.MessageFormatter;
import qnext.external.services.irc.qnext.modes.SkinTextKeys;
import qnext.services.api.SkinAPI;

/**
 * FileFilterGui implements the DCC file filter settings.
 */
public class FileFilterGui
        extends DccSettingsListeners implements FileFilterActions, SkinRefreshable {

    /**
     * Created on the first add or edit and reused after that; dispose closes it if it exists.
     */
    private FileFilterDialog fileFilterDialog;
    private FileFilterItem.FilterMacroResolver macroResolver;
    /**
     * Null means the dialog was opened for a new item; otherwise this is the row being edited.
     * saveItem clears it again.
     */
    private FileFilterItem editedItem;

    private InstanceTable table;
    private MouseAdapter doubleClickListener;
    private ListSelectionListener selectionListener;
    private FileFilterTableModel tableModel;

    /**
     * Constructs with the skin API.
     *
     * @param api API reference.
     */
    public FileFilterGui(final SkinAPI api) {
        super(api);

        // Any failure here is reported as an error and swallowed, so the view or table model may
        // stay null and build would then fail.
        try {
            skinPanel = new FileFilterView();
            skinObject = skinPanel.getSkinObject();
            skinObject.setSkinApi(api);

            final SkinBindable skinBindable = new FileFilterActionBindable();
            skinBindable.attach(this);
            skinObject.addBinding(skinBindable);

            final MessageFormatter formatter = MessageFormatter.forSkin(api.getSkin());
            // Column titles come from the skin's text when a formatter exists, and fall back to
            // English otherwise. They are computed on every call.
            tableModel = new FileFilterTableModel() {
                @Override
                public String[] getColumnNames() {
                    String type = "File Types";
                    String destination = "Destination Path";
                    String behaviour = "Behaviour";

                    if (null != formatter) {
                        type = formatter.getText(SkinTextKeys.FILE_TYPES);
                        destination = formatter.getText(SkinTextKeys.DESTINATION_PATH);
                        behaviour = formatter.getText(SkinTextKeys.BEHAVIOUR);
                    }

                    return new String[] { type, destination, behaviour };
                }
            };

        } catch (Exception ex) {
            ErrorReporter.report("KIRCDCCFileFiltersGui not initialized", ErrorLevel.ERROR, true);
        }
    }

    @Override
    public void build() throws Exception {
        super.build();

        table = ((FileFilterView) skinPanel).getTable();
        table.getTableHeader().setReorderingAllowed(false);
        table.setModel(tableModel);

        // Single selection makes getSelectedRow the only row that edit, remove and move act on.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        doubleClickListener = new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                if (2 == e.getClickCount() && table.isEnabled()) {
                    editItem();
                }
            }
        };
        selectionListener = new ListSelectionListener() {
            public void valueChanged(final ListSelectionEvent e) {
                // Intermediate events while a selection is being dragged are ignored; only the
                // final state updates the buttons.
                if (false == e.getValueIsAdjusting()) {
                    final int selectedRow = table.getSelectedRow();
                    final boolean hasSelection = (-1 != selectedRow);
                    ((FileFilterView) skinPanel).setRowButtonsEnabled(hasSelection);
                    // Move-up is enabled only when the selected row is not row 0. With no
                    // selection, all row buttons are turned off instead.
                    if (hasSelection) {
                        ((FileFilterView) skinPanel).setMoveUpEnabled(0 != selectedRow);
                    }
                }
            }
        };
        table.getSelectionModel().addListSelectionListener(selectionListener);
        table.addMouseListener(doubleClickListener);
    }

    @Override
    public void dispose() {
        // Listener removal and closing the dialog are queued through SkinUtil.invokeLater, while
        // super.dispose runs at once and so runs before that queued work.
        SkinUtil.invokeLater(new Runnable() {
            public void run() {
                table.getSelectionModel().removeListSelectionListener(selectionListener);
                table.removeMouseListener(doubleClickListener);
                if (null != fileFilterDialog) {
                    fileFilterDialog.close();
                }
            }
        });
        super.dispose();
    }

    /** {@inheritDoc} */
    @Override
    public void refresh() throws IllegalStateException {
        super.refresh();
        // The controller must be a DccSettingsPanel; otherwise this cast fails.
        notifyListeners(((DccSettingsPanel) controller).getSettings().getFileFilters());
    }

    /** {@inheritDoc} */
    @Override
    public void addListener(final DccSettingsListener store) {
        super.addListener(store);
        // Pushes the current filters right away, so a new listener does not wait for the next
        // refresh.
        store.fileFiltersChanged(((DccSettingsPanel) controller).getSettings().getFileFilters());
    }

    private void ensureDialog() {
        if (null == fileFilterDialog) {
            fileFilterDialog = new FileFilterDialog(skinApi, (SkinDialog) skinObject.getComponent(), this);
            // The resolver is copied only when the dialog is created, so setMacroResolver must be
            // called before the first addItem or editItem for the dialog to get it.
            fileFilterDialog.setMacroResolver(macroResolver);
        }
    }

    public void setMacroResolver(final FileFilterItem.FilterMacroResolver macroResolver) {
        this.macroResolver = macroResolver;
    }

    /** {@inheritDoc} */
    public void addItem() {
        ensureDialog();

        editedItem = null;
        fileFilterDialog.openForNew();
    }


    /** {@inheritDoc} */
    public void editItem() {
        ensureDialog();

        final int index = table.getSelectedRow();
        // With no selection the index is -1. If the model returns no item, no dialog opens.
        editedItem = tableModel.getItem(index);
        if (null != editedItem) {
            // The second argument is true for every row except the first.
            fileFilterDialog.openForEdit(editedItem, (index != 0));
        }
    }

    /** {@inheritDoc} */
    public void removeItem() {
        final int index = table.getSelectedRow();
        tableModel.removeItem(index);

        // After a removal, no rows left disables all row buttons, and exactly one row left
        // disables move-up, as when removing one of two rows.
        if (tableModel.isEmpty()) {
            // Sinces this was the last row there can't be a selection.
            ((FileFilterView) skinPanel).setRowButtonsEnabled(false);
        } else if(1 == tableModel.getRowCount()) {
            // This was the first row. It can't move up anymore.
            ((FileFilterView) skinPanel).setMoveUpEnabled(false);
        }
    }

    /** {@inheritDoc} */
    public void moveDown() {
        final int index = table.getSelectedRow();
        // An index of -1 means nothing is selected, so the move is skipped.
        if (index >= 0) {
            tableModel.moveRowDown(index);
        }
    }

    public void moveUp() {
        final int index = table.getSelectedRow();
        if (index >= 0) {
            tableModel.moveRowUp(index);
        }
    }

    /** {@inheritDoc} */
    public void cancelItem() {
    }

    /** {@inheritDoc} */
    public void saveItem() {
        // Types and path are trimmed. The new item gets NO_PRIORITY, which FileFilterList.writeXml
        // later replaces with the row index.
        final String filter = fileFilterDialog.getTypesText().trim();
        final String path = fileFilterDialog.getPathText().trim();
        final int behaviour = fileFilterDialog.getBehaviour();
        final FileFilterItem item = new FileFilterItem(filter, path, behaviour);
        // Null means addItem opened the dialog, so the item is appended. Otherwise it replaces the
        // edited row at that row's current index.
        if (null == editedItem) {
            tableModel.addItem((TableRow) item);
        } else {
            final int row = tableModel.indexOf(editedItem);
            tableModel.setItem(item, row);
        }
        editedItem = null;
    }
}
