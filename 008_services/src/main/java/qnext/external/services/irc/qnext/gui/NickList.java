/*
 * Manages the chat's nick list widget: the constructor queues a skin-thread task that wires the
 * renderer, mouse and key listeners, model, drop handler and font, and later insert, remove, clear
 * and refresh requests are queued onto that thread as well. Once the queued part of destroy has
 * run, new update requests are dropped. Double-clicking a nick opens a query, a popup trigger
 * shows a per-nick menu, and typed characters jump to a matching nick. Files dropped on the list
 * are sent by DCC to the selected nick, through IrcDispatcher when it is active. The renderer
 * stripes rows and can tint names from their user info.
 */
package qnext.external.services.irc.qnext.gui;

import com.qnext.skin.InstanceList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.text.Position;

import qnext.external.services.common.gui.dnd.FileDropListener;
import qnext.external.services.common.gui.dnd.FileDropTransferHandler;
import qnext.external.services.common.gui.skin.SkinOwner;
import qnext.external.services.common.gui.skin.SkinUtil;
import qnext.external.services.diagnostics.reporting.ErrorReporter;
import qnext.external.services.irc.core.IrcDispatcher;

/**
 * Container view for displaying list of nicks
 * within chat view
 */
public final class NickList implements FileDropListener {

    private final ChatOwner owner;
    /**
     * Volatile because callers of destroy and runIfAlive read it on their own threads, while it is
     * written only inside the skin-thread task queued by destroy.
     */
    private volatile boolean destroyed = false;
    private NickPopupMenu popupMenu;

    /**
     * These fields stay null until the constructor's skin-thread task runs, so anything touching
     * them must run after that task.
     */
    private InstanceList list;
    private NickListModel model;
    private MouseHandler mouseHandler;
    private KeyHandler keyHandler;
    private NickCellRenderer cellRenderer;

    /**
     * Shared by every renderer instance; one border marks the focused cell and the other all
     * remaining cells.
     */
    private static final Border focusedBorder = qnext.external.services.common.gui.border.CellBorders.createFocusBorder(1);
    private static final Border unfocusedBorder = qnext.external.services.common.gui.border.CellBorders.createNoFocusBorder(1);

    /**
     * Construct empty nick list.
     * All view components are initialized
     * on the skin thread
     * @param owner
     */
    NickList(final ChatOwner owner) {
        this.owner = owner;
        // Setup is deferred so every Swing call happens on the skin thread, even when the
        // constructor is called from another thread.
        SkinUtil.invokeLater(new Runnable() {

            @Override
            public void run() {
                list = owner.view.getNickList();
                mouseHandler = new MouseHandler();
                keyHandler = new KeyHandler();

                boolean nick_names_colored = owner.settings.isNickColoringEnabled();
                cellRenderer = new NickCellRenderer(nick_names_colored);
                list.setCellRenderer(cellRenderer);

                list.addMouseListener(mouseHandler);
                list.addKeyListener(keyHandler);
                list.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);

                model = new NickListModel();
                list.setModel(model);

                // Passing this object makes dropped files reach canDrop and sendFile below.
                setFileDropListener(NickList.this);
                setFont(owner.settings.getNickFont());
            }
        });

    }

    /**
     * A second call is caught only after the first call's queued task has set the flag; it then
     * reports a warning and does nothing.
     */
    void destroy() {
        if (true == destroyed) {
            ErrorReporter.report("Nick list is already destroyed!", ErrorReporter.ErrorLevel.WARNING, true);
            return;
        }
        SkinUtil.invokeLater((new Runnable() {

            @Override
            public void run() {
                // Free listeners and ref. to UI
                setFileDropListener(null);
                list.removeMouseListener(mouseHandler);
                list.removeKeyListener(keyHandler);
                list.setCellRenderer(null);
                // Detaches the look-and-feel delegate from the list.
                list.getUI().uninstallUI(list);
                // Set last, so update tasks queued before this point still run against the live
                // model.
                destroyed = true;
            }
        }));
    }

    /**
     * Applies the font to the list and also to the renderer when it is a component, because the
     * renderer keeps its own font for painting cells.
     */
    void setFont(Font font) {
        list.setFont(font);
        if (list.getCellRenderer() instanceof JComponent) {
            ((JComponent) list.getCellRenderer()).setFont(font);
        }
    }

    /**
     * Runs the action on the skin thread unless the list is destroyed
     * @param action
     */
    private void runIfAlive(final Runnable action) {
        // Checked on the calling thread at queue time, so a task queued just before destroy's task
        // runs still executes.
        if (true == destroyed) {
            return;
        }
        SkinUtil.invokeLater(action);
    }

    /**
     * Packs three operations into one call: a negative index clears the model, a null nick removes
     * the row at index, and any other nick is inserted at index, shifting later rows down. For
     * example, clear() passes (null, -1) and removeNickAt(3) passes (null, 3).
     */
    private void updateNickAt(final ChatOwner.Nick nick, final int index) {
        runIfAlive(new Runnable() {

            @Override
            public void run() {
                // Tested before the null check, so (null, -1) clears the model and never reaches
                // remove.
                if (0 > index) {
                    model.clear();
                    return;
                }

                if (nick == null) {
                    model.remove(index);
                } else {
                    model.add(index, nick);
                }
            }
        });
    }

    /**
     * Inserts a nick in a nick list at a given position
     * @param nick
     * @param position
     */
    void addNick(final ChatOwner.Nick nick, final int position) {
        // Validated on the caller's thread so bad arguments fail at once; a position past the
        // model size is not checked here and only fails inside DefaultListModel.add on the skin
        // thread.
        if (null == nick || 0 > position) {
            throw new IllegalArgumentException("Nick: " + nick + " on pos:" + position);
        }
        updateNickAt(nick, position);
    }

    /**
     * Removes the nick in a nick list from a given position
     * @param position
     */
    void removeNickAt(final int position) {
        if (0 > position) {
            throw new IllegalArgumentException("Pos:" + position);
        }
        updateNickAt(null, position);
    }

    void clear() {
        updateNickAt(null, -1);
    }

    /**
     * Repaints the row holding the nick; it leaves the model contents unchanged.
     */
    void refreshNick(final ChatOwner.Nick nick) {

        runIfAlive(new Runnable() {

            @Override
            public void run() {
                // The row is found with indexOf, which uses equals; a nick that is not in the
                // model changes nothing.
                model.refresh(nick);
            }
        });
    }

    //
    // MOUSE COLLISION WITH NICK LIST
    //
    /**
     * Return the index of the item corresponding
     * to the given point, or -1 if the point
     * is outside of the nick list
     */
    private int indexAt(Point point) {
        // locationToIndex returns the nearest row even for a point in the empty area below the
        // last row, so the cell bounds check turns such points into -1. For example, with 5 rows a
        // click below them gives 4, fails contains, and yields -1.
        int i = list.locationToIndex(point);
        if (i != -1
                && !list.getCellBounds(i, i).contains(point)) {
            i = -1;
        }
        return i;
    }

    private String getNickNameAt(int i) {
        // Returns an empty string for no row or a null element, and callers test for an empty
        // name.
        if (i == -1) {
            return "";
        }
        ChatOwner.Nick nick = (ChatOwner.Nick) model.getElementAt(i);
        if (nick != null) {
            return nick.name;
        }
        return "";

    }

    //
    // File drop handler
    //
    private void setFileDropListener(FileDropListener listener) {
        // A null listener installs a null transfer handler, which destroy uses to remove drop
        // support.
        FileDropTransferHandler transfer = null;
        if (listener != null) {
            transfer = new FileDropTransferHandler(listener);
        }
        list.setTransferHandler(transfer);
    }

    //
    // @see FileDropListener
    //
    @Override
    public boolean canDrop() {
        // Every drop is accepted here; sendFile checks for a selected nick and returns false when
        // there is none.
        return true;
    }

    @Override
    public boolean sendFile(File file) {
        String command = CommandTemplates.DCC_SEND[0] + ' ' + file.getPath();
        if (command == null) {
            ErrorReporter.report("Empty command: ", ErrorReporter.ErrorLevel.WARNING, true);
            return false;
        }
        // send file to selected nick (selected not under
        // the cursor!)
        String nick = getNickNameAt(list.getSelectedIndex());
        if (null == nick || 0 >= nick.length()) {
            ErrorReporter.report("No selected nick", ErrorReporter.ErrorLevel.WARNING, true);
            return false;
        }
        // The first DCC send template is filled with the nick, then the file path is appended as
        // it is.
        command = CommandTemplates.format(CommandTemplates.DCC_SEND[0], nick) + ' ' + file.getPath();
        // When the dispatcher is active the send is queued on it by method name; otherwise
        // sendString is called directly on the current thread.
        if (IrcDispatcher.isActive()) {
            IrcDispatcher.invokeLater(owner.getConnection(), "sendString", new Object[]{command});
        } else {
            owner.getConnection().sendString(command);
        }
        return true;
    }

    //
    // NICKS COLORS AND ICONS
    //
    public void setColoredNicks(boolean coloredNames) {
        // The flag lives only in the renderer, so the repaint is needed to redraw existing rows
        // with the new setting.
        cellRenderer.setColored(coloredNames);
        list.repaint();
    }

    /**
     * Delegates to the configured colorizer, passing colors 4 and 5 from the settings and the
     * row's current foreground as the default.
     */
    private Color nickColor(String name, Color defForeground) {
        return owner.settings.getNickColorizer().colorFor(name,
                owner.settings.getColor(4), owner.settings.getColor(5),
                defForeground);
    }

    //
    // KEY AND MOUSE LISTENERS
    //
    /**
     * Custom nicks list model with several
     * ui-related methods
     */
    private static class NickListModel extends DefaultListModel {

        public void refreshAt(int index) {
            fireContentsChanged(this, index, index);
        }

        /**
         * Fires a change for only the matching row, so the list repaints that row without altering
         * the model.
         */
        public void refresh(Object nick) {
            int p = indexOf(nick);
            if (p == -1) {
                return;
            }
            fireContentsChanged(this, p, p);
        }
    }

    private class KeyHandler extends KeyAdapter {

        @Override
        public void keyTyped(KeyEvent e) {
            String key = Character.toString(e.getKeyChar());
            // The search starts at the top unless the selected nick already begins with the typed
            // character, ignoring case, in which case it starts at the selection.
            int startingIndex = 0;
            Object selectedValue = list.getSelectedValue();
            if (selectedValue != null && selectedValue.toString().regionMatches(true, 0, key, 0, 1)) {
                startingIndex = list.getSelectedIndex();
            }
            // getNextMatch compares element strings against the typed prefix, ignoring case, and
            // wraps around past the end of the list.
            int nextMatch = list.getNextMatch(key, startingIndex, Position.Bias.Forward);
            list.setSelectedIndex(nextMatch);
            list.ensureIndexIsVisible(nextMatch);
        }
    }

    /**
     * Handles events over the chat nick list
     */
    private class MouseHandler extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {
            // Only a double left click opens a query, and only for a nick other than the user's
            // own.
            if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
                int index = indexAt(e.getPoint());
                if (index != -1) {
                    String nick = getNickNameAt(index);
                    if (!nick.equals(owner.getConnection().getUser().getNick())) {
                        IrcDispatcher.invokeLater(
                                owner.getConnection(), "sendString", new Object[]{"/query " + nick});
                    }
                }
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // Popup triggers are checked on both press and release because platforms differ on
            // which of the two events carries the trigger.
            if (e.isPopupTrigger()) {
                showPopup(e);
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                showPopup(e);
            }
        }

        private void showPopup(MouseEvent e) {

            // The menu is created on first use and then reused for every later popup.
            if (null == popupMenu) {
                popupMenu = new NickPopupMenu(owner.settings, owner.getConnection());
            }
            // Selects the row under the pointer, so a later file drop targets that nick; a point
            // outside every row passes -1.
            list.setSelectedIndex(indexAt(e.getPoint()));
            int index = indexAt(e.getPoint());
            if (index != -1) {
                String nick = getNickNameAt(index);
                popupMenu.showFor(nick, e);
            }
        }
    }

    private class NickCellRenderer extends DefaultListCellRenderer implements ListCellRenderer<Object> {

        private boolean coloredNames;
        private final Color defaultBackground;
        private static final boolean enabledFlag = true;
        private static final int extraHeight = 2;

        /**
         * The constructor reads list, so it must run after the list field is set, as it does in
         * the constructor's skin-thread task.
         */
        NickCellRenderer(boolean coloredNames) {
            this.coloredNames = coloredNames;
            // Uses the skin's background for striped rows when one is set, otherwise the list's
            // own background.
            Color bg = SkinOwner.backgroundColor();
            if (bg != null) {
                this.defaultBackground = bg;
            } else {
                this.defaultBackground = list.getBackground();
            }
            setFont(list.getFont());
            setComponentOrientation(list.getComponentOrientation());
        }

        @Override
        public Component getListCellRendererComponent(
                JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

            Color background;
            Color foreground;
            ChatOwner.Nick nik = (ChatOwner.Nick) value;

            if (isSelected) {
                background = list.getSelectionBackground();
                foreground = list.getSelectionForeground();
            } else {
                // Unselected rows alternate backgrounds: index 3 gives 3 % 2 == 1 and uses
                // defaultBackground, while index 2 uses the list background.
                boolean odd = (1 == index % 2);
                if (odd) {
                    background = defaultBackground;
                } else {
                    background = list.getBackground();
                }
                foreground = list.getForeground();
            }
            setBackground(background);
            String hint;
            // Coloring tints the name only when user info is non-empty; in both modes the tooltip
            // is built from the user info.
            if (coloredNames) {
                if (nik.userInfo.length() > 0) {
                    foreground = nickColor(nik.userInfo, foreground);
                }
                hint = owner.settings.getNickColorizer().describe(nik.userInfo);
            } else {
                hint = nik.userInfo;
            }
            setToolTipText(hint);
            // The prefix comes first, so a prefix "@" and name "bob" show as "@bob".
            String text = nik.prefix() + nik.name;
            setText(text);
            setEnabled(list.isEnabled());
            setBorder(cellHasFocus ? focusedBorder : unfocusedBorder);
            setForeground(foreground);
            // The same component is reconfigured and returned for every row, so every property
            // that can vary is set on each call.
            return this;

        }

        @Override
        public Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            // Adds 2 pixels of height to every row; a 16-pixel cell becomes 18.
            d.height += extraHeight;
            return d;
        }

        /**
         * Enables or disables showing colored nik names
         * @param newstate
         */
        public void setColored(boolean newstate) {
            // Takes effect on the next paint; setColoredNicks repaints the list right after
            // calling this.
            this.coloredNames = newstate;
        }
    }
}
