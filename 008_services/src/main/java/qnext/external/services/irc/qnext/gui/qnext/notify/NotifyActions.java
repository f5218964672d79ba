/*
 * Declares the add, edit and delete actions of a skinned notify list component.
 */
package qnext.external.services.irc.qnext.gui.qnext.notify;

import qnext.external.services.common.gui.skin.SkinComponent;

/**
 * NotifyActions
 * 
 * 
 */
public interface NotifyActions extends SkinComponent {

    void openAddDialog();

    void openEditDialog();

    void deleteSelected();

}
