/*
 * Adapts one ListCellPanel to both the Swing table and list renderer interfaces, so JTable and
 * JList cells share a single component. Each render call forwards to the panel, which restyles and
 * returns its same panel for every cell.
 */
package qnext.external.services.ui.list;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.ui.renderer.CellLabelProvider;
import qnext.external.services.ui.renderer.CellStyleSource;

/**
 * Component renderer for sharing in tables or lists.
 */
public class CellRenderer implements TableCellRenderer, ListCellRenderer {
    protected final ListCellPanel delegate;
    
    protected CellRenderer(ListCellPanel delegate) {
        super();
        this.delegate = delegate;
    }
    
    /**
     * Constructs new image list renderer.
     */
    public CellRenderer(int imageSize, CellLabelProvider formatter,
            CellStyleSource theme) {
        // The panel is built non-editable, so its text field only displays names.
        this(new ListCellPanel(false, imageSize, formatter, theme));
    }
    
    /**
     * Constructs new image list renderer.
     */
    public CellRenderer(int imageSize, qnext.external.services.ui.renderer.CellRenderer bootstrap) {
        // The same object is passed as both label provider and style source.
        this(imageSize, bootstrap, bootstrap);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // The row, not the column, selects the alternate background for odd rows.
        return this.delegate.configureForTable(table, value, isSelected, hasFocus, row, column);
    }
    
    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        // The list index acts as the row for odd-row shading.
        return this.delegate.configureForList(list, value, index, isSelected, cellHasFocus);
    }

    public int getPreferredHeight() {
        return this.delegate.getPreferredHeight();
    }
}
