/*
 * Drag and drop between the configurator's genre lists. Export sends the source list's selected
 * values as newline-separated text and records their indices; a drop does not insert that text but
 * builds a PlaylistController for the panel and runs removeSelected when the target list uses
 * GenreListModel, otherwise addSelected. selectedIndices, insertIndex and insertCount carry state
 * from export to drop to onExportDone, which clears them.
 */
package qnext.external.services.jukebox.configurator.genre.transfer;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;

import qnext.external.services.jukebox.configurator.genre.ConfiguratorPanel;
import qnext.external.services.jukebox.configurator.genre.GenreListModel;
import qnext.external.services.jukebox.configurator.genre.PlaylistController;

/**
 * @description: Реализует взаимодействие типа drag and drop между списками JList
 */
public class ReorderTransferHandler extends SelectionTransferHandler {
    /**
     * Null when no export is pending; insertIndex -1 and insertCount 0 are the matching idle
     * values.
     */
    private int[] selectedIndices = null;
    private int insertIndex = -1;
    private int insertCount = 0;
    private ConfiguratorPanel panel;
    public ReorderTransferHandler( ConfiguratorPanel panel ) { this.panel = panel; }
    protected String getData( final JComponent c ) {
        JList list = (JList)c;
        selectedIndices = list.getSelectedIndices();
        Object[] values = list.getSelectedValues();

        StringBuffer buff = new StringBuffer();

        for (int i = 0; i < values.length; i++) {
            Object val = values[i];
            // A null value becomes an empty line, e.g. [Jazz, Rock] gives "Jazz\nRock".
            buff.append(val == null ? "" : val.toString());
            if (i != values.length - 1) {
                buff.append("\n");
            }
        }
        return buff.toString();
    }
    //немного не стандартно
    protected void setData( final JComponent c, final String data ) {
        JList list = (JList)c;
        final DefaultListModel dlm = ( DefaultListModel )list.getModel();
        // The target's first selected row, -1 if none. A drop whose row lies from one before the
        // first recorded index up to the last one is ignored; e.g. with [2, 3] recorded, rows 1 to
        // 3 return early.
        int index = list.getSelectedIndex();

        //Is this an insert in the same JList?
        if (selectedIndices != null &&
                index >= (selectedIndices[0] - 1) &&
                index <= selectedIndices[selectedIndices.length-1]) {
            selectedIndices = null;
            return;
        }

        int max = dlm.getSize();
        // No selection in the target means the end; otherwise one past the selected row, capped at
        // the size, e.g. size 4 with row 3 gives 4.
        if (index < 0) {
            index = max;
        } else {
            index++;
            if (index > max) {
                index = max;
            }
        }
        insertIndex = index;
        String[] values = data.split("\n");
        // Only the count of dropped lines is used; the text itself is not inserted.
        insertCount = values.length;
        // A new controller per drop, bound to this panel before it acts.
        final PlaylistController ctrl = new PlaylistController();
        ctrl.setView( panel );
        if ( list.getModel() instanceof GenreListModel ) ctrl.removeSelected();
        else ctrl.addSelected();
    }

    protected void onExportDone( final JComponent c, final boolean remove ) {
        // Indices after the insertion point are shifted by insertCount, then items are removed
        // from the highest index down so earlier removals don't move later ones; e.g. [1, 4] with
        // insertIndex 3 and count 2 becomes [1, 6], removing 6 then 1.
        if ( remove && selectedIndices != null ) {
            //If we are moving items around in the same list, we
            //need to adjust the indices accordingly, since those
            //after the insertion point have moved.
            JList list = (JList)c;
            // GenreListModel holds its items in its own set, so removal goes through
            // removeElementAt.
            if ( list.getModel() instanceof GenreListModel ) {
                GenreListModel dlm = ( GenreListModel )list.getModel();
                if (insertCount > 0) {
                    for (int i = 0; i < selectedIndices.length; i++) {
                        if (selectedIndices[i] > insertIndex) {
                            selectedIndices[i] += insertCount;
                        }
                    }
                }
                for (int i = selectedIndices.length - 1; i >= 0; i--) {
                    dlm.removeElementAt(selectedIndices[i]);
                }
            } else {
                DefaultListModel dlm = ( DefaultListModel )list.getModel();
                if (insertCount > 0) {
                    for (int i = 0; i < selectedIndices.length; i++) {
                        if (selectedIndices[i] > insertIndex) {
                            selectedIndices[i] += insertCount;
                        }
                    }
                }
                for (int i = selectedIndices.length - 1; i >= 0; i--) {
                    dlm.remove( selectedIndices[i] );
                }
            }
        }
        // Reset on every call, whatever the flag.
        selectedIndices = null;
        insertCount = 0;
        insertIndex = -1;
    }
}
