/*
 * Plain text cell value with no skin fallback or defaulted flag; it sorts in String order, is
 * drawn by CurrentSongRenderer over a BaseCellRenderer, and is right-aligned.
 */
package qnext.external.services.jukebox.client.gui.items;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.renderers.BaseCellRenderer;
import qnext.external.services.common.gui.table.values.AlignedCell;
import qnext.external.services.common.gui.table.values.SortableValue;
import qnext.external.services.jukebox.client.gui.renderers.CurrentSongRenderer;

public class SingleTextItem implements SortableValue, AlignedCell {

    private String text;


    public SingleTextItem(String text) {
        this.text = text;
    }


    public String getText() {
        return text;
    }


    public void setText(String text) {
        this.text = text;
    }


    @Override
    public String toString() {
        return text;
    }


    /**
     * Case-sensitive comparison; the other value must be a SingleTextItem, and a null text throws
     * NullPointerException.
     */
    public int compareTo(SortableValue o) {
        return text.compareTo(((SingleTextItem)o).text);
    }


    public void setValue(Object value) {

    }

    public Object getValue() {
        return null;
    }

    /**
     * Wrapping in CurrentSongRenderer gives the cell the same bold and live-or-gray styling as
     * other song-row cells.
     */
    public static TableCellRenderer newRenderObject() {
        return new CurrentSongRenderer(new BaseCellRenderer());
    }

    /**
     * Aligned right (SwingConstants.RIGHT, 4), unlike the other text items, which are aligned left.
     */
    public int getHorizontalAlignment(JTable table) {
        return 4;
    }

    public int getVerticalAlignment(JTable table) {
        return -1;
    }
}
