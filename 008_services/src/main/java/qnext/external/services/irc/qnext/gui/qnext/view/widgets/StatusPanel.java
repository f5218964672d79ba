package qnext.external.services.irc.qnext.gui.qnext.view.widgets;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Status line of a session: the connection state and the activity state.
 */
public class StatusPanel extends JPanel {

    private final JLabel connection = new JLabel("Disconnected");

    /**
     * The status starts as a single space, not empty, so the label keeps a line's height before
     * the first status arrives.
     */
    private final JLabel status = new JLabel(" ");

    public StatusPanel() {
        super(new FlowLayout(FlowLayout.LEFT));
        // The names let the labels be found by name.
        connection.setName("connection");
        status.setName("status");
        add(connection);
        add(status);
    }

    public void setConnectionText(String text) {
        connection.setText(text);
    }

    public void setStatusText(String text) {
        status.setText(text);
    }
}
