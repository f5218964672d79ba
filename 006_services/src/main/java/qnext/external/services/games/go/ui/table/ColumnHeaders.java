/*
 * A two-cell table row for the move history: a row-number cell followed by a move-text cell.
 * getSpecs supplies the matching column descriptors, built on first call and then returned as the
 * same array every time.
 */
package qnext.external.services.games.go.ui.table;

import qnext.external.services.table.model.ColumnDescriptor;
import qnext.external.services.table.model.Row;

class ColumnHeaders extends Row {

    public ColumnHeaders(RowItem count, TextItem text, Object rowData) {
        
        super(rowData);
        
        // The order of these calls fixes the column indexes, so it must match COLUMN_ROW and
        // COLUMN_TEXT.
        addValue(count);
        addValue(text);
    }
    
    static public ColumnDescriptor[] getSpecs() {
        
        if(null == specs) {

            specs = new ColumnDescriptor[] { new ColumnDescriptor("", ROW_CLASS), new ColumnDescriptor("", TEXT_CLASS) };
        }
        return specs;
    }
    
    private static ColumnDescriptor[] specs = null;
    
    /** 
     * The row count column
     */
    public static final int COLUMN_ROW = 0;
    
    /**
     * The column class is read from a sample instance created once, when the class loads.
     */
    private static final Class ROW_CLASS = new RowItem(-1).getClass();
    
    /** 
     * The move description column
     */
    public static final int COLUMN_TEXT = 1;

    private static final Class TEXT_CLASS = new TextItem(null).getClass();
}
