package qnext.external.services.ui.skin.controls;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;

import qnext.services.api.ClientAPI;
import qnext.services.api.SkinAPI;

/**
 * Popup menu of commands: the subclass names the commands and their listeners; each command's
 * text comes from the skin string table. Bit i of the enable mask enables command i.
 */
public abstract class SkinPopupMenu extends com.qnext.skin.SkinPopupMenu {

    private final SkinAPI skinApi;
    private final boolean lazy;
    private JMenuItem[] items;
    /**
     * -1 has every bit set, so all commands start enabled.
     */
    private int enabledMask = -1;

    protected SkinPopupMenu(SkinAPI skinApi, boolean lazy) {
        this.skinApi = skinApi;
        this.lazy = lazy;
        if (!lazy) {
            // Lazy menus are built on first show, so the subclass's commands are not read during
            // this constructor.
            build();
        }
    }

    protected abstract int getCommandCount();

    protected abstract String getCommand(int index);

    protected abstract ActionListener getCommandListener(int index);

    private void build() {
        // Built only once; later shows reuse the items.
        if (null != items) {
            return;
        }
        items = new JMenuItem[getCommandCount()];
        for (int i = 0; i < items.length; i++) {
            String command = getCommand(i);
            items[i] = new JMenuItem(skinApi.getSkin().findStringTableEntry(command));
            items[i].setActionCommand(command);
            items[i].addActionListener(getCommandListener(i));
            add(items[i]);
        }
        // Applies a mask set before the items existed.
        setEnabledMask(enabledMask);
    }

    public void setEnabledMask(int mask) {
        enabledMask = mask;
        for (int i = 0; null != items && i < items.length; i++) {
            // Java takes the shift count mod 32, so command 32 follows bit 0, command 33 bit 1,
            // and so on.
            items[i].setEnabled(0 != (mask & (1 << i)));
        }
    }

    /**
     * Shows the menu for a peer through the host's contact menu.
     */
    public void showForUser(ClientAPI api, int nodeId, MouseEvent event) {
        build();
        api.performContactPopup(this, nodeId, event);
    }

    public void showAt(Component invoker, int x, int y) {
        build();
        show(invoker, x, y);
    }
}
