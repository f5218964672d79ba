package qnext.external.services.common.gui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.swing.TransferHandler;

/**
 * Transfer handler that hands each file dropped on its component to a listener.
 */
public class FileDropTransferHandler extends TransferHandler {

    private final FileDropListener listener;

    public FileDropTransferHandler(FileDropListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean canImport(TransferSupport support) {
        // Both must hold: the data must be a file list and the listener must accept drops at this
        // moment.
        return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor) && listener.canDrop();
    }

    @Override
    public boolean importData(TransferSupport support) {
        // Checked again at drop time, since canDrop may have changed since the drag began.
        if (false == canImport(support)) return false;
        try {
            List files = (List) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            boolean taken = false;
            // |= rather than ||, so every file is offered even after one is refused; true when at
            // least one is taken.
            for (Iterator it = files.iterator(); it.hasNext();) taken |= listener.sendFile((File) it.next());
            return taken;
        } catch (Exception e) {
            return false;
        }
    }
}
