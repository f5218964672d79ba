package qnext.external.services.common.gui.table.cellselection;

import com.qnext.skin.InstanceTable;

import qnext.external.services.table.selection.CellSelectionTable;
import qnext.services.api.SkinAPI;

/**
 * Puts a table with cell selection in the place of a skin's table.
 */
public final class CellSelectionSupport {

    private CellSelectionSupport() {
    }

    /** The table with cell selection that now stands in the skin table's scroll pane. */
    public static CellSelectionTable install(SkinAPI skinApi, InstanceTable table) {
        CellSelectionTable selectionTable = new CellSelectionTable(skinApi, table);
        selectionTable.initDefault();
        return selectionTable;
    }
}
