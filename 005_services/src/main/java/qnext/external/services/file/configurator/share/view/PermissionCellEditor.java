/*
 * Cell editor for column 0 of the share table whose converted value is a renamed SharedItem: the
 * typed text in args[0] goes to ZoneController.lookupItem.
 */
package qnext.external.services.file.configurator.share.view;

import javax.swing.event.CellEditorListener;

import qnext.external.services.common.gui.cell.BaseCellEditor;
import qnext.external.services.common.gui.cell.CellValue;
import qnext.external.services.common.gui.theme.ResourceProvider;

final class PermissionCellEditor extends BaseCellEditor {

    private static final int COLUMN = 0; ///< Edited column index

    private final ZoneController actions;

    public PermissionCellEditor(boolean isIcons ///< Icons or Details
                        , ResourceProvider resources ///< Resources for the editor
                        , ZoneController actions ///< Handler that resolves edited values
                        ) {
        // The isIcons flag picks both the cell size and the second base argument: LARGE_SIZE with
        // 3, or SMALL_SIZE with 1.
        super((isIcons ? ItemCellRenderer.LARGE_SIZE : ItemCellRenderer.SMALL_SIZE)
                  , (isIcons ? 3 : 1), COLUMN, resources);
        this.actions = actions;
    }

    public SharedItem convertValue(SharedItem item, String[] args) {
        // With ShareController this returns null when the name is unchanged or already used by
        // another row; otherwise it returns the same item, renamed.
        return actions.lookupItem(item, args[0]);
    }

    @Override
    public void addCellEditorListener(CellEditorListener l) {
        super.addCellEditorListener(l);
    }

    @Override
    public CellValue convertValue(CellValue item, String[] args) {
        return convertValue((SharedItem)item, args);
    }
}
