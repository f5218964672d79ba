/*
 * Adds a details on or off setting to the zone view base; subclasses redraw for it in refreshView.
 */
package qnext.external.services.file.configurator.share.view;

import javax.swing.JComponent;

import qnext.services.api.SkinAPI;

abstract class ShareView extends ZoneViewBase {
    private boolean detailsVisible = false;

    protected ShareView(SkinAPI skinApi, JComponent teamShareTable, JComponent verticalScrollTable, ResourceProvider resources, ZoneController container, ItemListModel storage) {
        super(skinApi, teamShareTable, verticalScrollTable, resources, container, storage);
    }

    protected abstract void refreshView();

    /**
     * Calls refreshView only when the value really changes and returns the previous value, so
     * setting the same state twice causes no redraw.
     */
    protected final boolean setDetailsVisible(boolean visible) {
        final boolean previous = detailsVisible;
        if (previous != visible) {
            detailsVisible = visible;
            refreshView();
        }
        return previous;
    }

    protected boolean isDetailsVisible() {
        return detailsVisible;
    }
}
