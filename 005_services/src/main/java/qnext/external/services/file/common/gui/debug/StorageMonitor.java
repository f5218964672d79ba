package qnext.external.services.file.common.gui.debug;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import qnext.external.services.logging.DebugLog;
import qnext.services.api.SkinAPI;

/**
 * Debug window (Ctrl+Shift+F10/F11 in the client) showing the memory of the process, next to the
 * dump of the server's storage that the keys print.
 */
public final class StorageMonitor {

    private StorageMonitor() {
    }

    /**
     * Each call opens a new window. The text is read once and is not updated.
     */
    public static void show(SkinAPI skin) {
        JFrame frame = new JFrame("Storage monitor");
        frame.getContentPane().add(new JScrollPane(new JTextArea(DebugLog.getMemoryInfo(), 10, 50)));
        frame.pack();
        frame.setVisible(true);
    }
}
