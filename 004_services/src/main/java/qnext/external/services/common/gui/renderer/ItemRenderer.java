package qnext.external.services.common.gui.renderer;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.list.ListItem;
import qnext.external.services.common.gui.list.ListRenderer;
import qnext.external.services.common.gui.theme.RenderContext;

/**
 * Draws a list item in a cell: its icon for the cell size and as many of its texts as the cell
 * has lines, one under the other.
 */
public class ItemRenderer extends ListRenderer implements TableCellRenderer
{
	private final Dimension cellSize;

	private final int lines;

	private final RenderContext renderContext;

	/**
	 * One label serves every table cell, so each call sets all of its colors, texts and icon anew.
	 */
	private final JLabel tableLabel = new JLabel();

	public ItemRenderer(Dimension cellSize, int lines, RenderContext renderContext)
	{
		this.cellSize = cellSize;
		this.lines = lines;
		this.renderContext = renderContext;
		// Opaque, so the selection background set for each cell is painted.
		tableLabel.setOpaque(true);
	}

	public Dimension getCellSize()
	{
		return cellSize;
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus)
	{
		// An empty value lets the list renderer set colors and borders; show() then sets the text.
		JLabel label = (JLabel) super.getListCellRendererComponent(list, "", index, selected, focus);
		show(label, value);
		return label;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus,
		int row, int column)
	{
		tableLabel.setBackground(selected ? table.getSelectionBackground() : table.getBackground());
		tableLabel.setForeground(selected ? table.getSelectionForeground() : table.getForeground());
		show(tableLabel, value);
		return tableLabel;
	}

	private void show(JLabel label, Object value)
	{
		// Anything that is not a ListItem shows as String.valueOf, which is "null" for null.
		if (false == value instanceof ListItem) {
			label.setIcon(null);
			label.setText(String.valueOf(value));
			label.setToolTipText(null);
			return;
		}
		ListItem item = (ListItem) value;
		String[] texts = item.getItems();
		// HTML text, so each text can start a new line with <br>.
		StringBuilder text = new StringBuilder("<html>");
		// At most as many texts as the cell has lines; a null array gives an empty label.
		for (int i = 0; null != texts && i < texts.length && i < lines; i++) {
			if (i > 0) {
				text.append("<br>");
			}
			// & is escaped first so the entity written for < is not escaped again. Example:
			// "a<b&c" becomes "a&lt;b&amp;c".
			text.append(null == texts[i] ? "" : texts[i].replace("&", "&amp;").replace("<", "&lt;"));
		}
		label.setText(text.append("</html>").toString());
		label.setIcon(item.getIcon(cellSize));
		label.setToolTipText(item.getTooltip());
		label.setVerticalAlignment(SwingConstants.CENTER);
	}
}
