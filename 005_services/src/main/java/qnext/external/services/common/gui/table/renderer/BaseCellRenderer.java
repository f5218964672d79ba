package qnext.external.services.common.gui.table.renderer;

import com.qnext.skin.SkinUtility;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

import qnext.external.services.common.gui.border.CellFocusBorder;
import qnext.external.services.common.gui.skin.SkinDefaults;

/**
 * Shared coloring and focus-border logic for table cell renderers; subclasses set component and
 * return it.
 */
public class BaseCellRenderer extends DefaultTableCellRenderer {

    protected static final Color defaultSelectionColor = new Color(99, 130, 191);
    
    protected Color alternateBackground;
    protected boolean useAlternateColors = true;
	protected Border cellBorder;
	protected JComponent component;
	
	private static final int horizontalPadding = 4;
    /**
     * With padding 4, cells get 4 pixels of space on the left and right and none above or below.
     */
    protected static final Insets cellInsets = new Insets(0, horizontalPadding, 0, horizontalPadding);
    /**
     * Used whenever no focus border applies, so text keeps the same position whether or not it is
     * focused.
     */
    protected static Border emptyBorder = new EmptyBorder(cellInsets);

    
    // The focus color is the color of the border around a cell in a table
    // when the component is focused.
    private Color focusColor;
    
    /**
     * Row-selection focus is drawn as one box across the row: the first cell leaves its right side
     * open, middle cells both sides, the last cell its left side.
     */
    private CellFocusBorder firstColumnFocusBorder;
    private CellFocusBorder middleColumnFocusBorder;
    private CellFocusBorder lastColumnFocusBorder;
    private CellFocusBorder selectedCellBorder;    
		
	public BaseCellRenderer(SkinUtility skin, int horizontalAlignment) {
		this(skin);
		setHorizontalAlignment(horizontalAlignment);
	}

	public BaseCellRenderer(SkinUtility skin) {
		// If the look and feel gives no LineBorder, focusColor stays null and the focus borders
		// are built with a null color.
		Border focusCellBorder = UIManager.getBorder("Table.focusCellHighlightBorder");
		if (focusCellBorder instanceof LineBorder) {
			LineBorder focusLineBorder = (LineBorder) focusCellBorder;
			focusColor = focusLineBorder.getLineColor();
		}
		
		firstColumnFocusBorder = new CellFocusBorder(focusColor, 0, horizontalPadding, 0, horizontalPadding);
		firstColumnFocusBorder.setRightOpen(true);
		middleColumnFocusBorder = new CellFocusBorder(focusColor, 0, horizontalPadding, 0, horizontalPadding);
		middleColumnFocusBorder.setLeftOpen(true);
		middleColumnFocusBorder.setRightOpen(true);
		lastColumnFocusBorder = new CellFocusBorder(focusColor, 0, horizontalPadding, 0, horizontalPadding);
		lastColumnFocusBorder.setLeftOpen(true);
		
		selectedCellBorder = new CellFocusBorder(focusColor, 0, horizontalPadding, 0, horizontalPadding);
		
		// A null skin is allowed, as CheckBoxCellRenderer.install(JTable) passes one; the
		// alternate background is then white.
		if (null != skin) {
			this.alternateBackground = skin.getSkin().resolveColor("Service.Color.List.Alternate", Color.WHITE);
		} else {
			this.alternateBackground = Color.WHITE;
		}
	}	
	
	protected void applyBorder(JTable table, JComponent component, int row, int column, boolean hasFocus) {
		
		// A focus border is drawn only when the table owns focus and this row is the lead
		// selection row.
		int leadIndex = table.getSelectionModel().getLeadSelectionIndex();
		Border borderToUse = null;
		
		if (true == table.isFocusOwner()) {
			
			// Should we apply a focus border around the cell?
			if (leadIndex == row) { 
				
				// Table supports cell selection?
				if (false == table.getCellSelectionEnabled()) {
					// Table supports only row selection, so pick the focus border by the
					// position of the column in the row: first, middle or last.
					int numberOfColumns = table.getColumnCount();
					// In a one-column table column 0 is also the last column, and the first-column
					// border wins.
					if (0 == column) { borderToUse = firstColumnFocusBorder; }
					else if (numberOfColumns -1 == column) { borderToUse = lastColumnFocusBorder; }
					else { borderToUse = middleColumnFocusBorder; }
				}
				else {
					// Table supports cell selection: only the focused cell gets a border.
					if (true == hasFocus) { borderToUse = selectedCellBorder; }
				}
			}
		}
		
		// If no border yet, use the empty border.
		if (null == borderToUse) { borderToUse = emptyBorder; }
		// Apply the border to the component we are returning
		component.setBorder(borderToUse);
	}
	
	protected void applyColors(JTable table, JComponent component, boolean isSelected, int row, int column) {
		
		// Selected cells take their foreground from the skin context instead of the table.
		Color foregroundColor = SkinDefaults.getForeground();
		Color selectionBackgroundColor = table.getSelectionBackground();
		
		if (true == isSelected) {
			// A cell or row is being rendered, and it is selected. Make sure it is 
			// given the tables selection background color.
			component.setForeground(foregroundColor);
			component.setBackground(selectionBackgroundColor);
		}
		else {
			// Is the table set up to use alternate colors for every other row?
			if (true == useAlternateColors) {
				// Yep. So now what we want to do is determine what row is being rendered.
				// If the row index is an odd number, we'll select an alternate background color.
				// If the row index is an even number, we'll use the default background color.
				boolean cellSelectionEnabled = table.getCellSelectionEnabled();
				// Row selection stripes odd rows, e.g. rows 1, 3, 5 use the alternate color.
				if (false == cellSelectionEnabled && row % 2 == 1) {
					component.setForeground(table.getForeground());
					component.setBackground(alternateBackground);
				}
				else if(true == cellSelectionEnabled &&
						((row % 2 == 1 && column % 2 == 1) ||
						(row % 2 != 1 && column % 2 != 1))) {
					component.setForeground(table.getForeground());
					component.setBackground(alternateBackground);
				}
				else {
					applyDefaultColors(table, component);
				}
			}
			else {
				applyDefaultColors(table, component);
			}
		}		
	}
	
	/**
	 * Apply default foreground and background colors to the specified component.
	 * These colors come from the table.
	 * @param table Table being rendered 
	 * @param component The component whose colors we will change.
	 */
	protected void applyDefaultColors(JTable table, JComponent component) {
		component.setForeground(table.getForeground());
		component.setBackground(table.getBackground());
	}
}
