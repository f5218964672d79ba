package qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters;

import qnext.external.services.common.gui.skin.SkinComponent;

/**
 * Actions wired to the file-filter view buttons. They work on the single selected table row.
 */
public interface FileFilterActions extends SkinComponent {
    /**
     * Opens the filter dialog for a new item.
     */
    void addItem();

    /**
     * Edit item of table.
     */
    void editItem();

    /**
     * Removes selected filters.
     */
    void removeItem();

    /**
     * Shift selected filter item resp. filters in steps of one to a new position.
     */
    void moveDown();

    void moveUp();
}
