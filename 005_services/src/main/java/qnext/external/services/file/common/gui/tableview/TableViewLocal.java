package qnext.external.services.file.common.gui.tableview;

import java.awt.datatransfer.DataFlavor;

/**
 * View of the local explorer's table.
 */
public class TableViewLocal {

    /** Flavor of the local files dragged out of the local table. */
    public static final DataFlavor LOCAL_FILE_FLAVOR =
        new DataFlavor("application/x-kfs-local-file; class=java.lang.Object", "Local files");
}
