/*
 * Lets a station cell be edited in place by showing a live StationRow whose buttons work. Each
 * button action first ends the editing and is then passed to the outer listener.
 */
package qnext.external.services.jukebox.client.gui.stations;

import com.qnext.skin.Skin;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import qnext.external.services.jukebox.configurator.genre.RadioStation;

final class StationCellEditor extends AbstractCellEditor implements TableCellEditor
{
    private final StationRow row;
    private final StationActionListener listener;

    public StationCellEditor(final Skin skin, final StationActionListener listener)
    {
        if (null == listener)
            throw new NullPointerException("render listener");

        this.listener = listener;
        // The row gets the forwarder, not the outer listener, so every click from the row passes
        // through EditorActionForwarder first.
        this.row = new StationRow(skin, new EditorActionForwarder());
    }

    public Object getCellEditorValue()
    {
        return row.getStation();
    }

    @Override
    public boolean isCellEditable(EventObject anEvent)
    {
        return super.isCellEditable(anEvent);
    }

    @Override
    protected void fireEditingStopped()
    {
        // A stop is reported as a cancel, so the table removes the editor without writing a value
        // back through setValueAt.
        fireEditingCanceled();
    }

    @Override
    protected void fireEditingCanceled()
    {
        super.fireEditingCanceled();
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        return this.row.renderCell(table, value, true, true, row, column);
    }

    private final class EditorActionForwarder implements StationActionListener
    {
        public void onAction(String command, RadioStation station)
        {
            // Editing is cancelled before the outer listener runs, so the editor component is gone
            // before that listener changes or removes the row it showed.
            cancelCellEditing();
            listener.onAction(command, station);
        }
    }
}
