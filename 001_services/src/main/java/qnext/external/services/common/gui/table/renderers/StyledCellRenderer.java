/*
 * Base Swing cell renderer that restyles each cell from the skin after DefaultTableCellRenderer
 * has set its value and selection colours. applyStyle sets the enabled state, font, foreground and
 * border, and shades odd unselected rows with a colour read once from UIManager. Any AlignedCell
 * value can then override the label's alignments. DateCellRenderer and IconTextRenderer call this
 * method first and afterwards change only text and icon, while LabelValue and SizeValue use this
 * class unchanged.
 */
package qnext.external.services.common.gui.table.renderers;

import com.qnext.skin.ComponentAttributes;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

import qnext.external.services.common.gui.border.SkinBorders;
import qnext.external.services.common.gui.skin.SkinComponent;
import qnext.external.services.common.gui.table.values.AlignedCell;

public class StyledCellRenderer extends DefaultTableCellRenderer
{
	// Fields
	private Color alternateColor;
	public static boolean alternatingEnabled = true;

	// Static fields
	static final boolean fillEnabled = true;
	/**
	 * Built once and shared by every renderer instance; applyStyle only hands these out and never
	 * changes them.
	 */
	static final Border unselectedBorder;
	static final Border firstColumnBorder;
	static final Border middleColumnBorder;
	static final Border lastColumnBorder;

	static
	{
		unselectedBorder = SkinBorders.createDefaultEmptyBorder();
		firstColumnBorder = SkinBorders.createHideRightBorder();
		middleColumnBorder = SkinBorders.createHideBothBorder();
		lastColumnBorder = SkinBorders.createHideLeftBorder();
	}

	// Constructor
	public StyledCellRenderer()
	{
		// A null colour, when the key is absent from UIManager, turns off row shading in
		// applyStyle.
		alternateColor = UIManager.getColor("Service.Color.List.Alternate");
	}

	public java.awt.Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int column)
	{
		 super.getTableCellRendererComponent(table, object, isSelected, hasFocus, row, column);
		/*
		 * Apply style attributes.
		 */
		
		int leadSelectionIndex = table.getSelectionModel().getLeadSelectionIndex();
		// The focus border goes only to cells of the lead selection row and only while the table
		// owns focus, so all cells of that row get it together.
		applyStyle(this, table, object, isSelected, true == table.isFocusOwner() && leadSelectionIndex == row, row, column, alternateColor);

		/*
		 * Apply any extra properties contained within this value object.
		 */
		
		if (null != object && object instanceof AlignedCell)
		{
			AlignedCell renderableValue = (AlignedCell) object;
			int horizontalAlignment = renderableValue.getHorizontalAlignment(table);
			// A negative value means keep the current alignment; the value types here return -1
			// for vertical.
			if (0 <= horizontalAlignment)
			{
				setHorizontalAlignment(horizontalAlignment);
			}
			int verticalAlignment = renderableValue.getVerticalAlignment(table);
			if (0 <= verticalAlignment)
			{
				setVerticalAlignment(verticalAlignment);
			}
		}
		
		return this;
	}
	static void applyStyle(JComponent cellComponent, JTable table, Object object, boolean isSelected, 
			boolean showFocusBorder, int row, int column, Color alternateColor)
	{
		cellComponent.setEnabled(table.isEnabled());

		ComponentAttributes ca = SkinComponent.getTableCellAttributes();

		// Set font and foreground properties
		Font font = ca.getFont();
		// Every cell, selected or not, takes the skin font and foreground, replacing what the
		// superclass set.
		cellComponent.setFont(font);
		Color foreground = ca.getForeground();
		cellComponent.setForeground(foreground);
		
		Color background = null;
		
		Border border = null;
		// Column position picks the border: with 3 columns, column 0 gets firstColumnBorder,
		// column 2 lastColumnBorder and column 1 middleColumnBorder, and in a one-column table
		// column 0 takes firstColumnBorder.
		if (showFocusBorder)
		{
			int columnCount = table.getColumnCount();
			if (0 == column)
			{
				border = firstColumnBorder;
			}
			else
			{
				if (columnCount - 1 == column)
				{
					border = lastColumnBorder;
				}
				else
				{
					border = middleColumnBorder;
				}
			}
		}
		else
		{
			border = unselectedBorder;
		}
		cellComponent.setBorder(border);
		
		
		// Alternate the background of unselected rows
		if(false == isSelected && null != alternateColor)
		{
			if(1==row%2)
			{
				cellComponent.setBackground(alternateColor);
			}
			else
			{
				cellComponent.setBackground(table.getBackground());
			}
			
		}
		
	}
}
