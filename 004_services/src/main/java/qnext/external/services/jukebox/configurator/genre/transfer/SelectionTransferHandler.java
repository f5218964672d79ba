/*
 * Base transfer handler that moves list data as plain text: subclasses supply the exported string,
 * consume a dropped one and clean up afterwards. createTransferable wraps getData in a
 * StringSelection, importData passes a string-flavored transfer to setData, and exportDone
 * forwards to onExportDone.
 */
package qnext.external.services.jukebox.configurator.genre.transfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * @description: управление передачей выбранных данных между оконами по типу drag and drop.
 */
public abstract class SelectionTransferHandler extends TransferHandler {

    protected abstract String getData(JComponent comp);

    protected abstract void setData(JComponent comp, String data);

    protected abstract void onExportDone(JComponent comp, boolean removeOnDrop);

    protected Transferable createTransferable(JComponent comp) {
        return new StringSelection(getData(comp));
    }

    public int getSourceActions(JComponent comp) {
        // Drags from any component using this handler may be moves or copies.
        return MOVE | COPY;
    }

    /**
     * Returns true once setData runs; false when no string flavor is offered or reading it fails.
     */
    public boolean importData(JComponent comp, Transferable t) {
        if (canImport(comp, t.getTransferDataFlavors())) {
            try {
                String data = (String)t.getTransferData(DataFlavor.stringFlavor);
                setData(comp, data);
                return true;
            }
            catch (UnsupportedFlavorException ufe) {
                return false;
            }
            catch (IOException ieo) {
                return false;
            }
        }
        return false;
    }

    protected void exportDone(JComponent comp, Transferable t, int action) {
        // The flag passed is always false: the drop target's controller moves the selected items
        // itself, and a cancelled drag (NONE) keeps them.
        onExportDone(comp, false);
    }

    /**
     * True as soon as any offered flavor is the string flavor; an empty array gives false.
     */
    public boolean canImport(JComponent comp, DataFlavor[] flavors) {
        for (int i = 0; i < flavors.length; i++) {
            if (DataFlavor.stringFlavor.equals(flavors[i])) {
                return true;
            }
        }
        return false;
    }
}
