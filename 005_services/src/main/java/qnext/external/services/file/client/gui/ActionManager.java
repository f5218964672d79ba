package qnext.external.services.file.client.gui;

import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

import qnext.external.services.file.client.gui.live.LiveComponents;
import qnext.external.services.file.client.gui.live.LiveResourceKeys;
import qnext.external.services.file.client.logic.CommandHandler;
import qnext.external.services.file.common.gui.queue.ButtonBarController;
import qnext.external.services.file.common.gui.tableview.FileTypeFilter;

/**
 * The actions of the two explorers: their button bars, the components the skin binds to
 * commands, and the menus of the views and the filters of each side.
 */
public class ActionManager {

    /** The menu items of the views, in the order of the view modes 0..3. */
    private static final String[] VIEW_ITEMS = {
        LiveResourceKeys.VIEW_LARGE_ICONS_MENU_ITEM,
        LiveResourceKeys.VIEW_SMALL_ICONS_MENU_ITEM,
        LiveResourceKeys.VIEW_LIST_MENU_ITEM,
        LiveResourceKeys.VIEW_DETAILS_MENU_ITEM
    };

    /** The menu items of the filters, in the order of the FileTypeFilter types 0..5. */
    private static final String[] FILTER_ITEMS = {
        LiveResourceKeys.FILTER_MUSIC_MENU_ITEM,
        LiveResourceKeys.FILTER_PICTURES_MENU_ITEM,
        LiveResourceKeys.FILTER_MOVIES_MENU_ITEM,
        LiveResourceKeys.FILTER_SOFT_MENU_ITEM,
        LiveResourceKeys.FILTER_DOCS_MENU_ITEM,
        LiveResourceKeys.FILTER_ALL_FILES_MENU_ITEM
    };

    private final CommandHandler handler;
    private final LiveComponents live;
    private final Hashtable actions = new Hashtable();
    private ButtonBarController localActions;
    private ButtonBarController remoteActions;
    /**
     * -1 until set: no item of the view menu matches, so none is checked.
     */
    private int localViewState = -1;
    private int remoteViewState = -1;

    public ActionManager(CommandHandler handler, LiveComponents live) {
        this.handler = handler;
        this.live = live;
    }

    public void setLocalActions(ButtonBarController actions) {
        localActions = actions;
    }

    public void setRemoteActions(ButtonBarController actions) {
        remoteActions = actions;
    }

    public void setLocalViewState(int state) {
        localViewState = state;
    }

    public void setRemoteViewState(int state) {
        remoteViewState = state;
    }

    /** A component of the skin that runs the command. */
    public void addAction(JComponent component, int command) {
        // Keyed by component: one command each; adding it again replaces the command.
        actions.put(component, Integer.valueOf(command));
    }

    public void removeAction(JComponent component, int command) {
        // The command is ignored; the component's entry goes whatever it is.
        actions.remove(component);
    }

    public void clearActions() {
        actions.clear();
    }

    /**
     * The menu of the views of a side (1 local, 2 remote), the current one checked; the side is
     * made the active one, so the view chosen (command 60) applies to it.
     */
    public void showViews(int zone, JComponent anchor) {
        // Only zone 1 is local; any other value selects the remote side and its view state.
        handler.execute(1 == zone ? 80 : 81, null);
        int current = 1 == zone ? localViewState : remoteViewState;
        JPopupMenu menu = new JPopupMenu();
        for (int i = 0; i < VIEW_ITEMS.length; i++) {
            // The item's index is the view mode sent with command 60; reordering VIEW_ITEMS
            // changes what each item selects.
            final Integer view = Integer.valueOf(i);
            JMenuItem item = new JRadioButtonMenuItem(live.getSkin().getString(VIEW_ITEMS[i]), i == current);
            // Command 60 names no side; it applies to the side made active above.
            item.addActionListener(e -> handler.execute(60, view));
            menu.add(item);
        }
        // Opened just below the anchor.
        menu.show(anchor, 0, anchor.getHeight());
    }

    /** The menu of the filters of a side (1 local, 2 remote): commands 62 and 63. */
    public void showFilter(final int zone, JComponent anchor) {
        JPopupMenu menu = new JPopupMenu();
        for (int i = 0; i < FILTER_ITEMS.length; i++) {
            final int type = i;
            JMenuItem item = new JMenuItem(live.getSkin().getString(FILTER_ITEMS[i]));
            // The index is the FileTypeFilter type; as with the views, any zone but 1 is remote.
            item.addActionListener(e -> handler.execute(1 == zone ? 62 : 63, new FileTypeFilter(type)));
            menu.add(item);
        }
        menu.show(anchor, 0, anchor.getHeight());
    }

    public void release() {
        actions.clear();
        localActions = null;
        remoteActions = null;
    }
}
