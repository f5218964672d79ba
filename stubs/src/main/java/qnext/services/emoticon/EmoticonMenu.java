package qnext.services.emoticon;

import java.awt.event.MouseEvent;
import javax.swing.*;
import javax.swing.event.*;

/**
 * Stand-in for the host client: a popup menu of the emoticons of one protocol.
 */
public class EmoticonMenu
{
    private final EmoticonManager manager;

    EmoticonMenu(EmoticonManager manager)
    {
        this.manager = manager;
    }

    /** Shows the menu where the mouse event happened. */
    public void display(String protocol, JTextPane pane, MouseEvent e, EmoticonMenuListener listener)
    {
        JPopupMenu popup = new JPopupMenu();
        for (int i = 0; i < manager.size(); i++)
        {
            Emoticon em = manager.get(i);
            if (!protocol.equals(em.getProtocol()))
                continue;
            JMenuItem item = new JMenuItem(em.getTag(), em.getIcon());
            item.addActionListener(a -> listener.emoticonSelected(em));
            popup.add(item);
        }
        popup.addPopupMenuListener(new PopupMenuListener()
        {
            public void popupMenuWillBecomeVisible(PopupMenuEvent ev)
            {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent ev)
            {
                listener.closeMenu();
            }

            public void popupMenuCanceled(PopupMenuEvent ev)
            {
            }
        });
        popup.show(e.getComponent(), e.getX(), e.getY());
    }
}
