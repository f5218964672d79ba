package qnext.external.services.common.gui.table.cellselection;

public class CellSelection {
}
