/*
 * Holds ZoneViewPanel's view items, which its list or table view renders.
 */
package qnext.external.services.jukebox.configurator.izone.view;

import qnext.external.services.common.gui.list.ItemModelBase;

class ItemListModel extends ItemModelBase {
    public ItemListModel() {
        super("");
    }
}
