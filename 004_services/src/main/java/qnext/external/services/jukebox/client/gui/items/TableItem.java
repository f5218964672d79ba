/*
 * Icon-and-text cell value that adds only constructors forwarding to IconTextValue and a renderer
 * factory wrapping IconTextRenderer in CurrentSongRenderer, so these cells get the same song-row
 * styling as the text items.
 */
package qnext.external.services.jukebox.client.gui.items;

import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.renderers.IconTextRenderer;
import qnext.external.services.common.gui.table.values.IconTextValue;
import qnext.external.services.jukebox.client.gui.renderers.CurrentSongRenderer;

public class TableItem extends IconTextValue {

    public TableItem() {
        super();
    }


    public TableItem(int index, String text) {
        super(index, text);
    }


    public TableItem(IconTextValue otherValue) {
        super(otherValue);
    }


    public static TableCellRenderer newRenderObject() {
        return new CurrentSongRenderer(new IconTextRenderer());
    }
}
