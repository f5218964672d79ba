/*
 * Shows the owner model in a JTable with no header, no grid and no cell spacing. updateRenderer
 * installs a new ItemRenderer as the default for all Object cells and sets the row height to the
 * renderer's cell height, so calling setLarge also resizes every row.
 */
package qnext.external.services.jukebox.configurator.izone.view;

import java.awt.Dimension;

import javax.swing.JTable;

import qnext.external.services.common.gui.renderer.ItemRenderer;
import qnext.external.services.common.gui.theme.RenderContext;

class TableListView extends ControlBase {

    public TableListView(JTable component,
                         RenderContext renderContext,
                         ItemListModel owner) {
        super(component, renderContext, owner);
    }

    @Override
    protected void configureTable() {
        JTable table = (JTable) component;
        table.setTableHeader(null);
        table.addNotify();
        table.setShowGrid(false);
        table.setIntercellSpacing(new Dimension(0, 0));
        // The owner list model is also the table model, so the table reads its rows and cells
        // directly from it.
        table.setModel(owner);
    }

    @Override
    protected void updateRenderer() {
        ItemRenderer renderer = createRenderer();
        ((JTable) component).setDefaultRenderer(Object.class, renderer);
        ((JTable) component).setRowHeight(renderer.getCellSize().height);
    }

    @Override
    public int[] getSelectedRows() {
        return ((JTable) component).getSelectedRows();
    }

    @Override
    public void clearSelection() {
        ((JTable) component).clearSelection();
    }

}
