/*
 * Table cell value that holds one boolean in an AtomicBoolean and sorts true rows ahead of false
 * ones. It is drawn by a SelectionCellRenderer built from a skin stored once for the whole class,
 * so setSkin must be called before newRenderObject.
 */
package qnext.external.services.jukebox.client.gui.items;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.renderers.SelectionCellRenderer;
import qnext.external.services.common.gui.table.values.AlignedCell;
import qnext.external.services.common.gui.table.values.SortableValue;
import qnext.services.api.SkinAPI;

public class BooleanItem extends AtomicBoolean implements SortableValue, AlignedCell {

    /**
     * Shared by every instance and read only when newRenderObject creates a renderer.
     */
    private static SkinAPI skin;


    public BooleanItem(boolean initialValue) {
        super(initialValue);
    }


    public static void setSkin(SkinAPI skin) {
        BooleanItem.skin = skin;
    }


    public static BooleanItem create(boolean set) {
        return new BooleanItem(set);
    }


    public boolean isChecked() {
        return get();
    }


    public void setChecked(boolean set) {
        set(set);
    }


    @Override
    public String toString() {
        return String.valueOf(get());
    }


    /**
     * The other value must be a BooleanItem or the cast throws. Equal values give 0, and true
     * against false gives -1, so an ascending sort lists checked items first.
     */
    public int compareTo(SortableValue o) {
        boolean bval = ((BooleanItem)o).get();
        return get() == bval ? 0 : get() ? -1 : 1;
    }


    public void setValue(Object value) {

    }

    public Object getValue() {
        return null;
    }


    public static TableCellRenderer newRenderObject() {
        return new SelectionCellRenderer(skin);
    }

    /**
     * Centred (SwingConstants.CENTER, 0) both ways.
     */
    public int getHorizontalAlignment(JTable table) {
        return 0;
    }

    public int getVerticalAlignment(JTable table) {
        return 0;
    }
}
