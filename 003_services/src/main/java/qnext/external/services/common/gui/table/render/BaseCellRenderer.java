/*
 * Base class for table cell renderers that outlines the focused row and stripes unselected cells.
 * The constructor builds the focus borders from the look-and-feel's focus cell border color and
 * reads the stripe color from the skin. Subclasses keep their own component and call applyColors
 * and then applyBorder on it for each cell. Rows are striped in row-selection mode, and cells form
 * a checkerboard in cell-selection mode.
 */
package qnext.external.services.common.gui.table.render;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

import qnext.external.services.common.gui.border.InsetLineBorder;
import qnext.external.services.common.gui.menu.PaneProvider;

public class BaseCellRenderer extends DefaultTableCellRenderer
{
	/**
	 * Used by subclasses for their line borders when no other color can be found.
	 */
	protected static final Color accentColor = new Color( 99, 130, 191 );
	protected Color stripeColor;
	protected boolean stripeEnabled = true;
	protected Border cellBorder;
	protected JComponent component;

	private final static int cellPadding = 4;
	/**
	 * Keeps 4 pixels of padding on the left and right. The empty defaultBorder uses the same
	 * margins, so text does not shift when a cell gains or loses the focus border.
	 */
	protected static final Insets cellMargin = new Insets( 0, cellPadding, 0, cellPadding );
	protected static Border defaultBorder = new EmptyBorder( cellMargin );

	/**
	 * Applies the alignment after the skin-based setup in the other constructor.
	 */
	public BaseCellRenderer( com.qnext.skin.SkinUtility skinner, int alignment )
	{
		this( skinner );
		setHorizontalAlignment( alignment );
	}

	public BaseCellRenderer( com.qnext.skin.SkinUtility skinner )
	{
		javax.swing.border.Border border = UIManager.getBorder( "Table.focusCellHighlightBorder" );
		// If the look-and-feel border is not a LineBorder, focusColor stays null for all four
		// borders.
		if( border instanceof LineBorder ) focusColor = ((LineBorder)border).getLineColor();
		// The first column hides its right edge, middle columns hide both sides, and the last
		// column hides its left edge. Together the cells of a row join into one outline.
		firstColumnFocusBorder = new InsetLineBorder( focusColor, 0, cellPadding, 0, cellPadding );
		firstColumnFocusBorder.setHideRight( true );
		middleColumnFocusBorder = new InsetLineBorder( focusColor, 0, cellPadding, 0, cellPadding );
		middleColumnFocusBorder.setHideLeft( true );
		middleColumnFocusBorder.setHideRight( true );
		lastColumnFocusBorder = new InsetLineBorder( focusColor, 0, cellPadding, 0, cellPadding );
		lastColumnFocusBorder.setHideLeft( true );
		// Draws all four sides, for a single focused cell when cell selection is on.
		selectedCellBorder = new InsetLineBorder( focusColor, 0, cellPadding, 0, cellPadding );

		// White is used when the skin has no alternate list color.
		stripeColor = skinner.getSkin().resolveColor( "Service.Color.List.Alternate", Color.WHITE );
	}

	/**
	 * Only the lead selection row of a table that owns focus is decorated. In row mode the border
	 * depends on where the column sits. For example, with 3 columns, column 1 gets the middle
	 * border, and with 1 column, column 0 gets the first-column border. In cell mode only the cell
	 * with hasFocus is decorated. Every other cell gets defaultBorder.
	 */
	protected void applyBorder( JTable table, JComponent component2, int row, int colIndex, boolean hasFocus )
	{
		int lead = table.getSelectionModel().getLeadSelectionIndex();
		Border border = null;
		if( true == table.isFocusOwner() && lead == row )
		{
			if( false == table.getCellSelectionEnabled() )
			{
				int count = table.getColumnCount();
				if( 0 == colIndex )
				{
					border = firstColumnFocusBorder;
				}
				else if( count - 1 == colIndex )
				{
					border = lastColumnFocusBorder;
				}
				else
					border = middleColumnFocusBorder;
			}
			else if( true == hasFocus )
				border = selectedCellBorder;
		}
		if( null == border ) border = defaultBorder;
		component2.setBorder( border );
	}

	private Color focusColor;
	private InsetLineBorder firstColumnFocusBorder;
	private InsetLineBorder middleColumnFocusBorder;
	private InsetLineBorder lastColumnFocusBorder;
	private InsetLineBorder selectedCellBorder;

	/**
	 * Selected cells take the table's selection background and the foreground from PaneProvider's
	 * selected-cell attributes. Unselected cells are striped only when stripeEnabled is set.
	 */
	protected void applyColors( JTable table, JComponent component, boolean isSelected, int row, int col )
	{
		Color fg, bg;
		Color activeColor = PaneProvider.getSelectedCellAttributes().getForeground();
		Color cellColor = table.getSelectionBackground();
		if( true == isSelected )
		{
			fg = activeColor;
			bg = cellColor;
			component.setForeground( fg );
			component.setBackground( bg );
		}
		else if( true == stripeEnabled )
		{
			boolean fully = table.getCellSelectionEnabled();
			// In row mode, odd rows (1, 3, …) get the stripe color and even rows get the table's
			// own colors.
			if( false == fully && 1 == row % 2 )
			{
				component.setForeground( table.getForeground() );
				component.setBackground( stripeColor );
			}
			else if( true == fully &&
					 ( ( 1 == row % 2 && 1 == col % 2 ) ||
					 ( 1 != row % 2 && 1 != col % 2 ) ) )
			{
				component.setForeground( table.getForeground() );
				component.setBackground( stripeColor );
			}
			else
				applyDefaultColors( table, component );
		}
		else
			applyDefaultColors( table, component );
	}

	/**
	 * Resets both colors, because the component is reused and may still hold colors from the cell
	 * painted before.
	 */
	protected void applyDefaultColors( JTable table, JComponent component )
	{
		component.setForeground( table.getForeground() );
		component.setBackground( table.getBackground() );
	}
}
