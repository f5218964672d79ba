package qnext.external.services.table.selection;

import javax.swing.event.ListSelectionEvent;

/**
 * Broadcasts when a SelectionModelGroup's subselection models change their selections.
 */
public class SelectionChangeEvent extends ListSelectionEvent {

    /** The selection index. */
    protected int selectionIndex;

    /**
     * @param source
     *        the source of the event.
     * @param firstIndex
     *        first index in the range, <= lastIndex
     * @param lastIndex
     *        last index in the range, >= firstIndex
     * @param selectionIndex
     *        index of the sub SelectionModel this event applies to
     * @param isAdjusting
     *        true if multiple changes were made
     */
    public SelectionChangeEvent(final Object source, final int firstIndex,
            final int lastIndex, final int selectionIndex, final boolean isAdjusting) {

        // The column index is kept beside the row range; setAdjusting fires with -1 for both the
        // rows and the column.
        super(source, firstIndex, lastIndex, isAdjusting);

        this.selectionIndex = selectionIndex;
    }

    /**
     * index Accessor
     * 
     * @return the sub SelectionModel index this event applies to.
     */
    public int getSelectionIndex() {

        return selectionIndex;
    }
}
