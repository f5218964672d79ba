package qnext.external.services.common.gui.table.cellselection;

/**
 * Abstract and empty; it only serves as a type to extend.
 */
public abstract class CellSelectionTable {
}
