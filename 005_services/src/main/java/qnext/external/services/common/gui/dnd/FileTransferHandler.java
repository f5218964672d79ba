package qnext.external.services.common.gui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Accepts files dragged onto a view and hands them to its drop callback or drop target.
 */
public class FileTransferHandler extends TransferHandler {

    private static final long serialVersionUID = 1L;

    private final FileDropCallback callback;
    private final FileDropTarget target;

    public FileTransferHandler(FileDropCallback callback) {
        this.callback = callback;
        this.target = null;
    }

    public FileTransferHandler(FileDropTarget target) {
        this.callback = null;
        this.target = target;
    }

    @Override
    public boolean canImport(JComponent component, DataFlavor[] flavors) {
        // A callback can refuse all drops; a drop target never does.
        if (null != callback && false == callback.acceptsDrop()) {
            return false;
        }
        for (int i = 0; i < flavors.length; i++) {
            if (DataFlavor.javaFileListFlavor.equals(flavors[i])) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean importData(TransferSupport support) {
        // The drop itself is checked again with no component, since canImport does not use one.
        if (false == canImport(null, support.getDataFlavors())) {
            return false;
        }
        File[] files = com.qnext.common.dialog.util.FileTransferHandler.getFiles(support.getTransferable());
        // No file list could be read from the transfer, so the drop is refused.
        if (null == files) {
            return false;
        }
        if (null != target) {
            target.addFiles(files);
            return true;
        }
        // The loop goes on past a refused file; the drop succeeds if any one file was taken, and
        // an empty array gives false.
        boolean added = false;
        for (int i = 0; i < files.length; i++) {
            added |= callback.addFile(files[i]);
        }
        return added;
    }
}
