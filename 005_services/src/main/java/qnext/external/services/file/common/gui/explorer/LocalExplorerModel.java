package qnext.external.services.file.common.gui.explorer;

import qnext.external.services.file.common.gui.browse.AbstractExplorer;
import qnext.external.services.file.common.gui.browse.ExplorerModel;

/**
 * The items of the local disk's folder an explorer shows, sorted by name at first.
 */
public class LocalExplorerModel extends ExplorerModel {

    public LocalExplorerModel(AbstractExplorer explorer) {
        super(explorer);
    }

    /** The column the items are sorted by when the window opens: the name. */
    public int getDefaultSortColumn() {
        // Column 0 is the name, as in TableViewLocal.sortByColumn.
        return 0;
    }
}
