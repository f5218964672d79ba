package qnext.external.services.common.gui.table.values;

import javax.swing.JTable;

/**
 * A table cell value that tells its renderer how to align it; -1 leaves an alignment as it is.
 */
public interface AlignedCell
{
	/**
	 * @return a SwingConstants alignment, or -1
	 */
	int getHorizontalAlignment(JTable table);

	/**
	 * @return a SwingConstants alignment, or -1
	 */
	int getVerticalAlignment(JTable table);
}
