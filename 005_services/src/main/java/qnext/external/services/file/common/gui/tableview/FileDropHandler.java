package qnext.external.services.file.common.gui.tableview;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.List;

import qnext.external.services.file.client.logic.CommandHandler;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.logging.DebugLog;

/**
 * Hands the files dropped on a table to the controller.
 */
public class FileDropHandler {

    /**
     * Sends the dropped files (a File[]) to the controller as command cmdId.
     *
     * @param target the folder dropped on, or null for the table's own
     * @return true when the drop carried files
     */
    public static boolean handleDrop(CommandHandler logic, KPath target, Transferable t, int cmdId) {
        // A drop without a file list is refused without calling the controller.
        if (!t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            return false;
        }
        try {
            List files = (List) t.getTransferData(DataFlavor.javaFileListFlavor);
            // The controller takes a File[]; a drop of no files still sends an empty array.
            logic.execute(cmdId, (File[]) files.toArray(new File[files.size()]));
            return true;
        } catch (Exception e) {
            // An error reading the drop or thrown by the controller is logged, and the drop counts
            // as refused.
            DebugLog.logException(e, DebugLog.Level.ERROR);
            return false;
        }
    }
}
