package qnext.external.services.irc.qnext.gui.qnext.components.table;

/**
 * A row of a settings table.
 */
public interface TableRow {

    /**
     * column is an index into the model's getColumnNames array.
     */
    Object getColumnValue(int column);
}
