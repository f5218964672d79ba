/*
 * Recolours a table's selection background as focus changes: the owner's base colour while the
 * table has focus and its faded colour once focus leaves. Both colours are read once, when the
 * highlighter is built.
 */
package qnext.external.services.file.common.gui.tableview;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTable;

import qnext.external.services.file.client.gui.live.LiveComponents;

/**
 * Highlights the currently selected line of a table based on the focus state of the table.
 */
public class TableFocusHighlighter extends FocusAdapter {
    private Color selectionColor;
    private Color highlightColor;
    private JTable table;

    public TableFocusHighlighter(LiveComponents owner, JTable table) {
        selectionColor = owner.getBaseColor();
        highlightColor = owner.getFadedColor();
        this.table = table;
    }

    public void focusGained(FocusEvent e) {
        table.setSelectionBackground(selectionColor);
    }

    public void focusLost(FocusEvent e) {
        table.setSelectionBackground(highlightColor);
    }
}
