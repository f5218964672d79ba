/*
 * Decorating table cell renderer for song tables: a wrapped BaseCellRenderer builds the cell, then
 * the row's SongRow decides its look. The cell is bold when the row's Duid matches the client's
 * selected Duid, and it takes the skin foreground or gray depending on whether the row is live.
 * The table must be a CellSelectionTable whose client data is a KJBClientGui, its model a
 * SongTableModel, and each row's user data a NodeId; otherwise the casts throw.
 */
package qnext.external.services.jukebox.client.gui.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.NodeId;
import qnext.external.services.common.gui.skin.SkinDefaults;
import qnext.external.services.table.selection.CellSelectionTable;
import qnext.external.services.common.gui.table.renderers.BaseCellRenderer;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.songtable.SongRow;
import qnext.external.services.jukebox.client.gui.songtable.SongTableModel;

public class CurrentSongRenderer extends BaseCellRenderer {

    /**
     * Produces the base component; this class only adjusts the font and colour of what it returns.
     */
    private BaseCellRenderer delegate;


    public CurrentSongRenderer(BaseCellRenderer renderer) {
        delegate = renderer;
    }

    @Override
    public Component getTableCellRendererComponent(JTable jTable, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component c = delegate.getTableCellRendererComponent(jTable, value, isSelected, hasFocus, row, column);

        SongRow songDataRow = (SongRow)((SongTableModel)jTable.getModel()).getRowRecord(row);
        if (null == songDataRow) {
            // A point below the last row (a drag's hotspot test) has no row: the cell stays plain.
            Debug.printMessage("NULL songDataRow inside CurrentSongRenderer for row: " + row + "  col: " + column, Debug.ErrorLevel.INFO, false);
            return c;
        }
        NodeId nodeId = (NodeId)songDataRow.getUserData();

        // the song that is currently selected in the client is shown in bold
        Duid selectedDuid = ((KJBClientGui)((CellSelectionTable)jTable).getClientData()).getSelectedDuidValue();
        // A null selected Duid leaves every row in the delegate's font.
        if (null != selectedDuid && true == selectedDuid.equals(nodeId.getDuid())) {
            setBoldFont(c);
        }

        // Colour is set on every rendered row, live or not.
        setStateColor(c, songDataRow.isLive());

        return c;
    }


    private void setBoldFont(Component c) {
        if (c instanceof JLabel) {
            JLabel JLabel = (JLabel)c;
            Font cf = JLabel.getFont();
            Font nf = cf.deriveFont(Font.BOLD);
            JLabel.setFont(nf);
        }
    }


    /**
     * Only JLabel components are changed; any other component keeps the delegate's colours.
     */
    private void setStateColor(Component c, boolean active) {
        if (c instanceof JLabel) {
            JLabel label = (JLabel)c;
            if (true == active) {
                label.setForeground(SkinDefaults.getForeground());
            }
            else {
                label.setForeground(Color.GRAY);
            }
        }
    }
}
