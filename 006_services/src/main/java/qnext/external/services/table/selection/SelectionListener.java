package qnext.external.services.table.selection;

import java.util.EventListener;

/**
 * Accepts/Listens for Selection changes in the data table.
 */
public interface SelectionListener extends EventListener {

    /** Called when the selection changes */
    void selectionChanged(SelectionChangeEvent event);

}
