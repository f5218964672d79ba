package com.qnext.skin;

import java.awt.event.ActionListener;
import javax.swing.*;
import javax.swing.event.*;

/**
 * Stand-in for the host client: builds skinned menus and menu items (plain Swing).
 */
public class SkinMenu
{
    private static final String ID = "SkinMenu.ID";
    private final Skin skin;

    public SkinMenu(Skin skin)
    {
        this.skin = skin;
    }

    /**
     * A menu item of the key, titled by the title or else the key's string, added to the menu when
     * there is one; the id is answered by {@link #getMenuItemID}.
     */
    public InstanceMenuItem constructMenuItem(String key, String title, ActionListener listener, JComponent menu, int id)
    {
        InstanceMenuItem item = new InstanceMenuItem();
        // the skin's string of the key, else the caller's default, else the key
        String text = skin.findStringTableEntry(key, false);
        item.setText(text != null ? text : title != null ? title : key);
        item.setActionCommand(key);
        item.getFrameComponent().setTag(key);
        item.putClientProperty(ID, id);
        if (listener != null)
            item.addActionListener(listener);
        if (menu != null)
            menu.add(item);
        return item;
    }

    public InstanceMenu constructMenu(String key, String title, MenuListener menuListener, PopupMenuListener popupListener)
    {
        InstanceMenu menu = new InstanceMenu();
        menu.setText(title != null ? title : skin.findStringTableEntry(key));
        menu.getFrameComponent().setTag(key);
        if (menuListener != null)
            menu.addMenuListener(menuListener);
        if (popupListener != null)
            menu.getPopupMenu().addPopupMenuListener(popupListener);
        return menu;
    }

    public int getMenuItemID(JComponent item)
    {
        Object id = item.getClientProperty(ID);
        return id instanceof Integer ? (Integer) id : -1;
    }

    public void addSeparator(JComponent menu)
    {
        if (menu instanceof JMenu)
            ((JMenu) menu).addSeparator();
        else
            menu.add(new JPopupMenu.Separator());
    }

    /** Readies a popup menu for new items. */
    public void initializePopup(JPopupMenu popup)
    {
        popup.removeAll();
    }
}
