/*
 * Table renderer that lets DefaultTableCellRenderer fill in the cell and then restyles it. Font
 * and foreground come from PaneProvider's cell attributes, and odd unselected rows take the
 * UIManager alternate color. The lead row of a focused table is outlined by borders that are open
 * between columns. Cell values that implement CellAlignment can override the alignment. The
 * borders are built once in the static block and shared by all instances.
 */
package qnext.external.services.common.gui.table.zebra;

import com.qnext.skin.ComponentAttributes;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

import qnext.external.services.common.gui.border.InsetBorders;
import qnext.external.services.common.gui.menu.PaneProvider;
import qnext.external.services.common.gui.table.align.CellAlignment;

public class ZebraCellRenderer extends DefaultTableCellRenderer
{
	/**
	 * Read once per instance. If the look-and-feel has no such color, it is null and rows are not
	 * striped.
	 */
	private Color alternateColor = UIManager.getColor( "Service.Color.List.Alternate" );

	public ZebraCellRenderer()
	{
	}

	public Component getTableCellRendererComponent(	JTable table,
													Object value,
													boolean isSelected,
													boolean hasFocus,
													int row,
													int column )
	{
		// The superclass sets the text and the selection colors first. applyCellStyle then
		// overrides the font, the foreground and the unselected background.
		super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );

		boolean decorateFocusCell;
		int lead = table.getSelectionModel().getLeadSelectionIndex();

		// The whole lead row is decorated, not just the cell that has focus.
		decorateFocusCell = (true == table.isFocusOwner() && lead == row );

		applyCellStyle( this, table, value, isSelected, decorateFocusCell, row, column, alternateColor );

		if( value != null && value instanceof CellAlignment )
		{
			CellAlignment align = (CellAlignment)value;
			int halign = align.getHorizontalAlignment( table );
			// Negative values keep the current alignment.
			if( halign >= 0) this.setHorizontalAlignment( halign );
			int valign = align.getVerticalAlignment( table );
			if( valign >= 0) this.setVerticalAlignment( valign );
		}

		return this;
	}

	/**
	 * The foreground always comes from the cell attributes, even for selected cells. Selected
	 * cells keep the background set by the superclass.
	 */
	static void applyCellStyle( JComponent cellComponent,
								JTable table,
								Object value,
								boolean isSelected,
								boolean decorateFocusCell,
								int row,
								int column,
								Color alternateColor )
	{
		Border border;

		cellComponent.setEnabled( table.isEnabled() );

		ComponentAttributes attributes = PaneProvider.getCellAttributes();
		cellComponent.setFont( attributes.getFont() );
		cellComponent.setForeground( attributes.getForeground() );

		if( decorateFocusCell )
		{
			int count = table.getColumnCount();
			// With a single column, column 0 matches first and gets the first-column border.
			if( 0 == column )
			{
				border = firstColumnBorder;
			}
			else if( count - 1 == column )
			{
				border = lastColumnBorder;
			}
			else
				border = middleColumnBorder;
		}
		else
			border = unfocusedBorder;

		cellComponent.setBorder( border );

		if( null != alternateColor && false == isSelected )
		{
			// For example, row 3 unselected gets the alternate color and row 4 gets the table
			// background.
			if( 1 == row % 2 )
			{
				cellComponent.setBackground( alternateColor );
			}
			else
			{
				cellComponent.setBackground( table.getBackground() );
			}
		}
	}

	public static boolean enabled = true;

	final static boolean stripeEnabled = true;
	final static Border unfocusedBorder;
	final static Border firstColumnBorder;
	final static Border middleColumnBorder;
	final static Border lastColumnBorder;

	static
	{
		unfocusedBorder = InsetBorders.createEmptyDefaultBorder();

		firstColumnBorder = InsetBorders.createOpenRightBorder();
		middleColumnBorder = InsetBorders.createOpenBorder();
		lastColumnBorder = InsetBorders.createOpenLeftBorder();
	}
}
