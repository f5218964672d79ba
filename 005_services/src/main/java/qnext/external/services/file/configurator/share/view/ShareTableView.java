/*
 * Table form of the share list: binds a header-less, grid-less JTable to the ItemListModel and
 * installs a renderer, plus a PermissionCellEditor when editable, matching the current details
 * setting. refreshView runs once at construction and again through ShareView whenever the details
 * setting changes. editRow starts editing column 0 on the controller's request.
 */
package qnext.external.services.file.configurator.share.view;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JTable;

import qnext.external.services.common.gui.cell.CellRenderer;
import qnext.external.services.logging.DebugLog;
import qnext.services.api.SkinAPI;

/** Detailed view for editable JTable shared path list.
 *
 */
final class ShareTableView extends ShareView {

    private final boolean editable;
    public ShareTableView(SkinAPI skinApi, JTable teamShareTable, JComponent verticalScrollTable, ResourceProvider resources, ItemListModel storage, ZoneController controller, boolean editable) {
        super(skinApi, teamShareTable, verticalScrollTable, resources, controller, storage);
        // editable is assigned before refreshView runs below, since refreshView reads it to decide
        // whether to install the editor.
        this.editable = editable;
        teamShareTable.setModel(storage);
        teamShareTable.setTableHeader(null);
        teamShareTable.addNotify();

        teamShareTable.setShowGrid(false);
        teamShareTable.setIntercellSpacing(new Dimension(0, 0));
        refreshView();
    }

    @Override
    protected void refreshView() {
        final JTable teamList = (JTable)component;
        // A new renderer is made on each refresh and the row height follows its preferred height,
        // so switching details also changes the row height.
        final CellRenderer renderer = new ItemCellRenderer(isDetailsVisible(), resources);
        
        teamList.setDefaultRenderer(Object.class, renderer);
        teamList.setRowHeight(renderer.getPreferredSize().height);
        if (editable) {
            final PermissionCellEditor editor = new PermissionCellEditor(
                    isDetailsVisible(),
                    resources,
                    controller);
            teamList.setDefaultEditor(Object.class, editor);
            // This Swing client property makes the table stop editing when it loses focus, so an
            // open rename ends once focus leaves the table.
            teamList.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        }
    }

    @Override
    protected int getSelectionCount() {
        return ((JTable)component).getSelectedRowCount();
    }

    public int[] getSelectedIndices2() { return ((JTable)component).getSelectedRows(); }

    @Override
    public void clearSelection2() {
        ((JTable)component).clearSelection();
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    @Override
    public void editRow(int index) {
        if (editable) {
            // Rows outside 0 to size minus 1 only log a warning; editCellAt with no event may
            // still refuse, which is logged too.
            if ((index >= 0) && (index < model.getSize())) {
                if (debugEnabled) DebugLog.println("Request edit on " + index);
                final boolean isEdit = ((JTable)component).editCellAt(index, 0, null);
                if (!isEdit) {
                    DebugLog.log("Cannot start editing", DebugLog.Level.WARNING, false);
                }
            }
            else {
                DebugLog.log("Invalid edit row: " + index, DebugLog.Level.WARNING, true);
            }
        }
        else {
            DebugLog.log("View is not editable", DebugLog.Level.WARNING, true);
        }
    }
}
