package qnext.external.services.irc.qnext.gui.qnext.views.tables;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import qnext.external.services.common.gui.skin.SkinBindable;
import qnext.external.services.common.gui.skin.SkinComponent;
import qnext.external.services.irc.qnext.gui.qnext.notify.NotifyActions;

/**
 * Wires the add, edit and delete buttons of the notify view to the notify actions.
 */
public class DefaultSkinBinding implements SkinBindable, ActionListener {

    private NotifyActions actions;

    /**
     * The component must be a NotifyActions, or the cast throws. attach must run before any click.
     */
    public void attach(SkinComponent component) {
        actions = (NotifyActions) component;
    }

    /**
     * The commands are those of NotifyTablePanel's buttons: add, edit and delete. Any other
     * command is ignored.
     */
    public void actionPerformed(ActionEvent e) {
        if ("add".equals(e.getActionCommand())) actions.openAddDialog();
        else if ("edit".equals(e.getActionCommand())) actions.openEditDialog();
        else if ("delete".equals(e.getActionCommand())) actions.deleteSelected();
    }
}
