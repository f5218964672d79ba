/*
 * Lets a cell value pick its own horizontal and vertical alignment for a given table.
 */
package qnext.external.services.common.gui.table.align;

import javax.swing.JTable;

public interface CellAlignment
{
	public int getHorizontalAlignment( final JTable table );

	public int getVerticalAlignment( final JTable table );
}
