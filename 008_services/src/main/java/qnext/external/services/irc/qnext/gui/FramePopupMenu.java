/*
 * Context menu for a detached window that offers leave, hide and show. Leave is always in the
 * mask; hide or show is added only for a detachable controller, depending on whether it is
 * currently detached. The chosen label is dispatched back to the DetachedWindow remembered by the
 * last show call.
 */
package qnext.external.services.irc.qnext.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import qnext.services.api.SkinAPI;

public final class FramePopupMenu extends qnext.external.services.common.gui.skin.SkinPopupMenu implements ActionListener {

    private DetachedWindow target;
    private static final qnext.external.services.irc.qnext.gui.qnext.view.widgets.MenuLabels strings = qnext.external.services.irc.qnext.gui.qnext.view.widgets.MenuLabels.getInstance();
    /**
     * The labels are in the order leave, hide, show, and the flag constants below use bits 0, 1
     * and 2.
     */
    private static final Object[] commands = new Object[]{strings.leaveLabel,
        strings.hideLabel,
        strings.showLabel};
    private static final int FLAG_BASE = 0x1;
    private static final int FLAG_HIDE = 0x2;
    private static final int FLAG_SHOW = 0x4;

    FramePopupMenu(SkinAPI skinApi) {
        super(skinApi);
    }

    /**
     * For example, a detachable controller that is currently detached gives 0x1 | 0x2 = 0x3; a
     * non-detachable one gives just 0x1.
     */
    void show(DetachedWindow window, MouseEvent e) {
        target = window;
        int flags = FLAG_BASE;
        if (target.getController().isDetachable()) {
            if (target.getController().isDetached()) {
                flags |= FLAG_HIDE;
            } else {
                flags |= FLAG_SHOW;
            }
        }
        setItemMask(flags);
        showMenu(e.getComponent(), e.getX(), e.getY());
    }

    @Override
    protected int getItemCount() {
        return commands.length;
    }

    @Override
    protected String getItemLabel(int i) {
        return (String) commands[i];
    }

    @Override
    protected ActionListener getItemListener(int i) {
        return this;
    }

    /**
     * Labels are compared by reference, so the action command must be the very label object from
     * MenuLabels.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command == strings.leaveLabel) {
            target.leaveChannel();
        } else if (command == strings.hideLabel) {
            target.hideWindow();
        } else if (command == strings.showLabel) {
            target.showWindow();
        }
    }
}
