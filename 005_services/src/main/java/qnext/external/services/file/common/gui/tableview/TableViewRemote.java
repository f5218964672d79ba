package qnext.external.services.file.common.gui.tableview;

import java.awt.datatransfer.DataFlavor;

/**
 * View of the remote explorer's table.
 */
public class TableViewRemote {

    /** Flavor of the remote files dragged out of the remote table. */
    public static final DataFlavor REMOTE_FILE_FLAVOR =
        new DataFlavor("application/x-kfs-remote-file; class=java.lang.Object", "Remote files");
}
