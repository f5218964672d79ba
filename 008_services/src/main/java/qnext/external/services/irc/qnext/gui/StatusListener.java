/*
 * Shows activity and connection state as text in the session's status panel. Each update is handed
 * to SkinUtil.invokeLater rather than applied inline.
 */
package qnext.external.services.irc.qnext.gui;

import qnext.external.services.common.gui.skin.SkinUtil;

public final class StatusListener implements ActivityListener {

    private final qnext.external.services.irc.qnext.gui.qnext.view.widgets.StatusPanel panel;

    StatusListener(SessionPanel session) {
        // The cast requires the session's status panel to be a StatusPanel.
        panel = (qnext.external.services.irc.qnext.gui.qnext.view.widgets.StatusPanel) session.getStatusPanel();
    }

    void onClose() {
    }

    /**
     * Only the connected flag decides the text, which is "Connected" or "Disconnected".
     */
    void showConnection(String text, final boolean connected) {
        SkinUtil.invokeLater(new Runnable() {
            @Override
            public void run() {
                String cnx;
                if (connected) {
                    cnx = "Connected";
                } else {
                    cnx = "Disconnected";
                }
                panel.setConnectionText(cnx);
            }
        });
    }

    @Override
    public void onStart() {
        showStatus("Started");
    }

    @Override
    public void onPause() {
        showStatus("Paused");
    }

    @Override
    public void onFinish() {
        showStatus("Finished");
    }

    /**
     * text is final so the queued Runnable can capture it.
     */
    private void showStatus(final String text) {
        SkinUtil.invokeLater(new Runnable() {
            @Override
            public void run() {
                panel.setStatusText(text);
            }
        });
    }
}
