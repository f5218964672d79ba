/*
 * Table cell value for a text field that takes text from the skin when its own text is missing and
 * remembers that it did; it sorts in String order and is drawn through CurrentSongRenderer.
 */
package qnext.external.services.jukebox.client.gui.items;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.renderers.BaseCellRenderer;
import qnext.external.services.common.gui.table.values.AlignedCell;
import qnext.external.services.common.gui.table.values.SortableValue;
import qnext.external.services.jukebox.client.gui.SkinLabels;
import qnext.external.services.jukebox.client.gui.renderers.CurrentSongRenderer;
import qnext.services.api.SkinAPI;

public class TextItem implements SortableValue, AlignedCell {

    private String text;
    /**
     * Set only by the constructor; create makes it true exactly when the given text was null or
     * empty.
     */
    private boolean defaulted;


    public TextItem(String text, boolean defaulted) {
        this.text = text;
        this.defaulted = defaulted;
    }


    /**
     * For example, create("", skin) stores whatever resolveSkinText returns for "" and sets
     * defaulted, while create("Jazz", skin) keeps "Jazz" with defaulted false.
     */
    public static TextItem create(String text, SkinAPI skin) {
        if (null == text || 0 == text.length()) {
            String text1 = SkinLabels.resolveSkinText(skin, text);
            return new TextItem(text1, true);
        }
        else {
            return new TextItem(text, false);
        }
    }


    public String getText() {
        return text;
    }


    public boolean isDefaulted() {
        return defaulted;
    }


    public void setText(String text) {
        this.text = text;
    }


    @Override
    public String toString() {
        return text;
    }


    /**
     * The other value is cast to TextItem first, so mixing item types in one column throws
     * ClassCastException.
     */
    public int compareTo(SortableValue o) {
        return text.compareTo(((TextItem)o).text);
    }


    public void setValue(Object value) {

    }

    public Object getValue() {
        return null;
    }


    public static TableCellRenderer newRenderObject() {
        return new CurrentSongRenderer(new BaseCellRenderer());
    }

    /**
     * Aligned left (SwingConstants.LEFT, 2) whatever the table passed in.
     */
    public int getHorizontalAlignment(JTable table) {
        return 2;
    }

    public int getVerticalAlignment(JTable table) {
        return -1;
    }
}
