/*
 * Shows named items in a single-selection table styled after the board panel's observers table. A
 * right-click on a row becomes a contact popup request to the API with that item's id. The
 * constructor builds the table, listener and model, and then configureTable attaches the model and
 * renderer. dispose clears the rows and detaches the listener.
 */
package qnext.external.services.games.go.ui.contacts;

import com.qnext.skin.InstanceScrollPane;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import qnext.external.services.games.go.client.board.GoBoardPanel;
import qnext.external.services.ui.model.NamedItem;
import qnext.external.services.ui.list.CellRenderer;
import qnext.external.services.ui.list.ItemListModel;
import qnext.external.services.table.selection.CellSelectionTable;
import qnext.services.api.BaseAPI;

public final class ContactPanel {

    private final qnext.external.services.ui.renderer.CellRenderer settings;
    private final BaseAPI api;
    private ItemListModel model;
    private CellSelectionTable table;
    private PopupListener mouseListener;

    public ContactPanel(GoBoardPanel gui, BaseAPI api, qnext.external.services.ui.renderer.CellRenderer settings) {
        this.api = api;
        this.settings = settings;

        this.table = new CellSelectionTable(gui.getContext(), gui.getObserversTable());
        this.table.setFont(gui.getObserversTable().getFont());
        this.table.setForeground(gui.getObserversTable().getForeground());
        this.mouseListener = new PopupListener();
        this.table.addMouseListener(mouseListener);
        // Created before configureTable, which sets it on the table.
        this.model = new ItemListModel("");

        configureTable();
    }

    private void configureTable() {
        this.table.initDefault();
        this.table.applyGridStyle();

        this.table.setModel(model);
        // Hides the header's container so no column title shows.
        this.table.getTableHeader().getParent().setVisible(false);
        this.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Expects the table to sit inside an InstanceScrollPane two levels up, as the viewport's
        // parent.
        InstanceScrollPane sp = (InstanceScrollPane) this.table.getParent().getParent();
        if (null != sp) {
            sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        }

        CellRenderer ren = new CellRenderer(0, settings);
        this.table.setDefaultRenderer(Object.class, ren);
        // Row height comes from the renderer, so each row fits one rendered item.
        this.table.setRowHeight(ren.getPreferredHeight());
        this.table.setToolTipText("");
        this.table.getFrameComponent().setToolTip("");
    }

    public void addRow(NamedItem item) {
        this.model.addItem(item);
    }

    public void clearRows() {
        this.model.clearItems();
    }

    public void dispose() {
        this.clearRows();
        // Detaching the listener stops popup requests from this table after disposal.
        this.table.removeMouseListener(this.mouseListener);
    }

    private class PopupListener extends MouseAdapter {

        /**
         * Both press and release are checked because in Swing the popup trigger is reported on
         * press on some platforms and on release on others.
         */
        @Override
        public void mousePressed(MouseEvent e) {
            showPopupIfTriggered(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            showPopupIfTriggered(e);
        }

        private void showPopupIfTriggered(MouseEvent e) {
            if (e.isPopupTrigger()) {
                // This uses the row under the mouse, not the current selection, so a right-click
                // acts on the row that was clicked.
                int row = table.rowAtPoint(e.getPoint());
                // rowAtPoint returns -1 when no row is under the point, for example below the last
                // row, so no popup is requested.
                if (-1 != row) {
                    NamedItem item = (NamedItem) model.getItemAt(row);
                    api.performContactPopup(item.getId(), e);
                }
            }
        }
    }
}
