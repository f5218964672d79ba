package qnext.external.services.file.common.gui;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import qnext.external.services.file.client.logic.KFSTransferPairData;
import qnext.external.services.file.common.transfer.TransferView;
import qnext.external.services.logging.DebugLog;
import qnext.services.api.SkinAPI;

/**
 * The question asked when the target of a transfer already exists: overwrite it, skip it (each
 * also for all the following ones) or cancel the transfer.
 */
public final class TransferDialogs {

    /** The answers, in the order of the buttons: overwrite, overwrite all, skip, skip all, cancel. */
    private static final int[] ANSWERS = { 0, 3, 1, 4, 6 };

    /**
     * Parallel to ANSWERS: the button at index i returns ANSWERS[i], so both arrays must keep the
     * same length and order.
     */
    private static final String[] BUTTON_KEYS = { "IDS_FSS_DLG_OVERWRITE", "IDS_FSS_DLG_OVERWRITE_ALL",
        "IDS_FSS_DLG_SKIP", "IDS_FSS_DLG_SKIP_ALL", "IDS_FSS_DLG_CANCEL" };

    /** The dialog open for each window. */
    private static final Hashtable dialogs = new Hashtable();

    private TransferDialogs() {
    }

    /**
     * Asks on the Swing thread and waits for the answer; a dialog closed without an answer
     * cancels.
     */
    public static int showTransfer(final SkinAPI skin, final KFSTransferPairData data, final TransferView owner,
            final Component parent) {
        // Starts as cancel (6). A dialog closed without a button, closed by release, or a failed
        // invokeAndWait all leave it unchanged.
        final int[] answer = { 6 };
        Runnable ask = new Runnable() {
            public void run() {
                String[] buttons = new String[BUTTON_KEYS.length];
                for (int i = 0; i < buttons.length; i++) {
                    buttons[i] = skin.getString(BUTTON_KEYS[i]);
                }
                String item = data.isDownload() ? data.getLocalPath().getFullName() : data.getVirtualPath().getFullName();
                JOptionPane pane = new JOptionPane(skin.getString("IDS_FSS_DLG_EXISTS").replace("%item%", item),
                        JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0]);
                JDialog dialog = pane.createDialog(parent, null);
                // The dialog is registered before setVisible, which blocks until the modal dialog
                // closes, so release can close it from another thread. A second dialog for the
                // same owner replaces the first entry.
                dialogs.put(owner, dialog);
                dialog.setVisible(true);
                dialogs.remove(owner);
                dialog.dispose();
                for (int i = 0; i < buttons.length; i++) {
                    // A dialog closed without a button leaves a value that matches no button text.
                    if (buttons[i].equals(pane.getValue())) {
                        answer[0] = ANSWERS[i];
                    }
                }
            }
        };
        // invokeAndWait throws when called on the event thread itself, so there the question runs
        // directly.
        if (SwingUtilities.isEventDispatchThread()) {
            ask.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(ask);
            } catch (Exception e) {
                DebugLog.logException(e, DebugLog.Level.WARNING);
            }
        }
        return answer[0];
    }

    /** Closes the dialog still open for the window, which cancels its transfer. */
    public static void release(TransferView owner) {
        // Disposing makes the blocked setVisible return with no button chosen, so the waiting
        // caller gets cancel.
        JDialog dialog = (JDialog) dialogs.remove(owner);
        if (null != dialog) {
            dialog.dispose();
        }
    }
}
