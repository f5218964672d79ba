package qnext.external.services.irc.qnext.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import qnext.external.services.irc.core.IrcTarget;
import qnext.external.services.irc.qnext.IrcHandler;
import qnext.external.services.irc.qnext.gui.qnext.components.ChatComponent;
import qnext.external.services.irc.qnext.text.search.TextComponentSearch;

/**
 * Controller of one chat (server status, channel or query): its view, docked in the session or
 * shown in a detached window, and the search in its log.
 */
public class ChatController {

    /**
     * Shown (activated) or hidden with its chat.
     */
    public interface ActivationListener {
        void setActivated(boolean activated);
    }

    /** What the chat lends from its zone: skin and host APIs. */
    final IrcHandler context;

    final SessionPanel session;

    final ChatComponent view;

    final ChatOwner owner;

    private final IrcTarget target;

    /**
     * Windows that follow this chat's shown/hidden state; activate() walks a copy of this list.
     */
    private final List detachedWindows = new ArrayList();

    private final DetachedWindow window;

    /**
     * Volatile so a value set on one thread is seen when shown() runs on another.
     */
    private volatile boolean detached;

    ChatController(SessionPanel session, IrcTarget target, ChatComponent view) {
        this.session = session;
        this.context = session.handler;
        this.target = target;
        this.view = view;
        owner = new ChatOwner(view, session, target);
        window = new DetachedWindow(this, 0);
        window.addListener(new DetachedWindow.DetachedWindowListener() {
            public void onShown(DetachedWindow shown) {
                shown(shown);
            }

            public void onFocusChange(DetachedWindow shown, int event) {
            }

            public void onFindRequested(DetachedWindow shown) {
                find();
            }
        });
    }

    void addDetachedWindow(DetachedWindow window) {
        detachedWindows.add(window);
    }

    void removeDetachedWindow(DetachedWindow window) {
        detachedWindows.remove(window);
    }

    DetachedWindow getWindow() {
        return window;
    }

    public IrcTarget getTarget() {
        return target;
    }

    /** Only channels and queries can be detached, not the server's status chat. */
    public boolean isDetachable() {
        // Identity test: the status chat's target is the server object itself.
        return target != target.getServer();
    }

    public boolean isDetached() {
        return detached;
    }

    void setDetached(boolean detached) {
        this.detached = detached;
    }

    /** Shows or hides the chat's detached windows. */
    void activate(boolean activated) {
        // Iterates a copy, so a listener may add or remove windows while being told without a
        // ConcurrentModificationException.
        for (Iterator it = new ArrayList(detachedWindows).iterator(); it.hasNext();)
            ((ActivationListener) it.next()).setActivated(activated);
    }

    void updateView() {
        session.revalidate();
        session.repaint();
    }

    public String getTitle() {
        return target.getChannelName();
    }

    public ImageIcon getIcon() {
        return null;
    }

    /**
     * The window is closed first; destroy() then drops the nick list and stops the view's spell
     * checker.
     */
    void close() {
        window.closeWindow();
        owner.destroy();
    }

    /** Moves the view into the shown window, or back into the session when it was hidden. */
    private void shown(DetachedWindow shown) {
        // The detached flag decides the direction, so setDetached must be called before the window
        // is shown.
        if (detached) {
            session.undock(this);
            shown.setContent(view);
            shown.restoreWindow();
        }
        else {
            // The window gives up the view before dock() queues it back into the tabs, so the view
            // never needs two parents.
            shown.setContent(null);
            shown.minimize(false);
            session.dock(this);
        }
    }

    /**
     * Opens the find bar over the log: forward or backward, in plain text or by regular
     * expression.
     */
    void find() {
        // Each call builds a new search bound to the log, with its own find dialog.
        final TextComponentSearch search = new TextComponentSearch(view.getLog());
        // The dialog is owned by the window that holds the view now: the session's, or the
        // detached one.
        final JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(view), "Find");
        final JTextField text = new JTextField(16);
        final JCheckBox matchCase = new JCheckBox("Match case");
        final JCheckBox backward = new JCheckBox("Backward");
        final JCheckBox regex = new JCheckBox("Regular expression");
        JButton next = new JButton("Find");
        next.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                search.setSearchText(text.getText());
                // The boxes are read on every click, so a change takes effect on the next Find.
                // Backward is 1 and forward is 0.
                search.setDirection(backward.isSelected() ? 1 : 0);
                boolean found = regex.isSelected() ? search.findRegex(matchCase.isSelected()) : search.find(
                    matchCase.isSelected(), false);
                // A miss leaves the current selection as it was.
                if (found) search.selectMatch();
            }
        });
        JPanel panel = new JPanel(new FlowLayout());
        panel.add(text);
        panel.add(matchCase);
        panel.add(backward);
        panel.add(regex);
        panel.add(next);
        dialog.getContentPane().add(panel, BorderLayout.CENTER);
        dialog.pack();
        dialog.setVisible(true);
    }
}
