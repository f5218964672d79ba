/*
 * Adapts a JList to ControlBase: it installs owner as the list's model, sets a list renderer and
 * exposes the list's selection.
 */
package qnext.external.services.jukebox.configurator.izone.view;

import javax.swing.JList;

import qnext.external.services.common.gui.list.ListRenderer;
import qnext.external.services.common.gui.resources.ResourceProvider;

/**
 * View control that displays the view items of an ItemListModel in a skin list</p>
 */
class ItemListView extends ControlBase {
    public ItemListView(final JList list, final ResourceProvider resources, final ItemListModel model) {
        super(list, resources, model);
    }

    /**
     * Binds owner as the JList's data model, so rows follow the item model's order.
     */
    @Override
    protected void configureTable() {
        ((JList) component).setModel(owner);
    }

    @Override
    protected void updateRenderer() {
        final ListRenderer renderer = createRenderer();
        ((JList) component).setCellRenderer(renderer);
    }

    @Override
    public int[] getSelectedRows() {
        // JList returns ascending indices, or an empty array when nothing is selected, and
        // ZoneViewPanel.removeSelected reads them directly as item model positions.
        return ((JList) component).getSelectedIndices();
    }

    @Override
    public void clearSelection() {
        ((JList) component).clearSelection();
    }
}
