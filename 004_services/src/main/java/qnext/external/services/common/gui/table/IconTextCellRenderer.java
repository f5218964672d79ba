package qnext.external.services.common.gui.table;

import com.qnext.skin.ComponentTable;
import com.qnext.skin.ComponentTemplate;
import com.qnext.skin.FrameLabel;
import com.qnext.skin.Skin;
import com.qnext.skin.SkinTableCellRenderer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.skin.TextMeasure;
import qnext.external.services.common.gui.skin.SkinParent;
import qnext.external.services.common.gui.skin.TextLabel;

/**
 * Renders a table header or cell as a text label plus an optional sort icon, laid out by hand with
 * absolute bounds. The icon shows only in the column set with setSelectedColumn or setIconState.
 */
public class IconTextCellRenderer extends JPanel implements TableCellRenderer
{

	protected static final int GAP = 5;

	public static final int ALIGN_CENTER = 0;

	public static final int ICON_INDEX = 1;

	public static final int ALIGN_LEFT = 2;

	// the icons to use when column is sorting forwards, sorting backwards or not
	// selected right now
	int iconState = 0;
	/**
	 * Indexed by iconState. Slot 0 is never filled, so state 0 shows no icon.
	 */
	private ImageIcon[] icons = new ImageIcon[3];


	// selected columns
	private int selectedColumn;

	/**
	 * Height of one text line in the skin font. Every label is laid out at this height.
	 */
	private int rowHeight;

	// text label
	private TextLabel textLabel;

	// icon label
	private JLabel iconLabel;

	// alignments
	private int[] alignments = new int[16];
	/**
	 * Used only to copy background, foreground, font and border from the "Default.Table" skin
	 * template.
	 */
	private SkinTableCellRenderer skinRenderer;
	private Insets insets = new Insets(0,0,0,0);
	private FrameLabel frameLabel=new FrameLabel();

	private Component component;

	/**
	 * Takes its colours, font and border from the skin's "Default.Table" template, and the label
	 * font from "Service.Font.Friend". The given component is used to measure text.
	 */
	public IconTextCellRenderer(SkinParent wizard, Component component)
	{
		this.component=component;
		selectedColumn = -1;
		Skin skin = wizard.getSkinApi().getSkin();
		ComponentTable tableTemplate = (ComponentTable) skin.findTemplate("Default.Table");
		skinRenderer = new SkinTableCellRenderer(skin, tableTemplate);
		this.setBackground(skinRenderer.getBackground());
		this.setForeground(skinRenderer.getForeground());
		this.setFont(skinRenderer.getFont());
		this.setBorder(skinRenderer.getBorder());
		initIcons(wizard);

		// Layout is null because getTableCellRendererComponent sets each label's bounds itself. A
		// layout manager would override them.
		setLayout(null);

		ComponentTemplate componentTemplate = wizard.getSkinApi().getUtility().getSkin().findTemplate("Service.Font.Friend");
		textLabel = new TextLabel(skin, componentTemplate, frameLabel, insets);
		textLabel.setTextAlignment(SwingConstants.LEFT);
		this.add(textLabel);
		iconLabel = new JLabel();
		this.add(iconLabel);


		// set row height and preferred size
		rowHeight = TextMeasure.getFontMetrics(component, textLabel).getHeight();
		// With a null layout the preferred size can come back empty. It is then raised to one text
		// line so that the header or row keeps a height.
		Dimension preferredSize = getPreferredSize();
		if (preferredSize.height <= 0)
		{
			preferredSize.height = rowHeight;
			this.setPreferredSize(preferredSize);
		}

		// All 16 columns start centred. setAlignment does not grow this array, so a column index
		// of 16 or more throws.
		for (int i = 0; i < alignments.length; i++)
		{
			alignments[i] = ALIGN_CENTER;
		}

	}

	protected void initIcons(SkinParent wizard)
	{
		// ICON_INDEX (1) and ALIGN_LEFT (2) serve here as the icon-state slots: state 1 shows the
		// descending icon and state 2 the ascending one.
		icons[ICON_INDEX] = wizard.getDescendingIcon();
		icons[ALIGN_LEFT] = wizard.getAscendingIcon();

	}

	public void setAlignment(int column, int alignment)
	{
		alignments[column] = alignment;
	}

	/**
	 * Places the text, then the icon to its right, inside the column width. If the text plus the
	 * gaps does not fit, the text starts at GAP and gives up width while the icon stays pinned to
	 * the right edge. Example: text 80 wide with an icon 16 wide needs 80 + 10 + 16 + 5 = 111
	 * pixels.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		String valueStr = (value == null) ? "" : value.toString();

		ImageIcon icon;
		int iconSize = 0;
		int iconX = 0, textX = 0, textWidth = 0;

		// check the column
		int modelCol = table.convertColumnIndexToModel(column);
		if (modelCol < 0)
		{
			icon = null;
		}
		else if (modelCol == selectedColumn)
		{
			icon = icons[iconState];
			// The width is read from slot 1 in either non-zero state, so both sort icons are taken
			// to be the same width.
			iconSize = (0 != iconState) ? icons[ICON_INDEX].getIconWidth() : 0;
		} else
		{
			icon = null;
		}

		int labelWidth =TextMeasure.getTextWidth(component, textLabel, valueStr);
		int columnWidth = table.getColumnModel().getColumn(column).getWidth();
		// Width the content needs: the text plus GAP on both sides, and one more GAP plus the icon
		// when one is shown.
		int layoutWidth = labelWidth + 2 * GAP;
		if (null != icon)
		{
			layoutWidth += iconSize + GAP;
		}


		iconLabel.setIcon(icon);
		textLabel.setText(valueStr);
		if (columnWidth < layoutWidth)
		{
			if (null == icon)
			{
				iconX = 0;
				textX = GAP;
				textWidth = columnWidth - 2 * GAP;
			}
			else
			{
				// Narrow column: the icon keeps its place at the right edge and the text is cut
				// short to leave 2*GAP before it. In a very narrow column this width can turn
				// negative.
				iconX = columnWidth - GAP - iconSize;
				textX = GAP;
				textWidth = iconX - 2 * GAP;
			}
		}
		else
		{
			// Alignment is looked up by view column index, not model index. Moving a column
			// therefore moves its alignment with it.
			switch (alignments[column])
			{
				case ALIGN_CENTER:
					if (null == icon)
					{
						// Example: a 100-pixel column with 40-pixel text gives textX = 30.
						textX = (columnWidth - labelWidth) / 2;
					}
					else
					{
						textX = (columnWidth - (labelWidth + GAP + iconSize)) / 2;
					}
					textWidth = labelWidth;
					iconX = textX + textWidth + GAP;
					break;
				case ALIGN_LEFT:
					textX = GAP;
					textWidth = labelWidth;
					iconX = textX + textWidth + GAP;
					break;
				case SwingConstants.RIGHT:
					textWidth = labelWidth;
					if (null == icon)
					{
						// With no icon, the text ends GAP short of the right edge.
						iconX = columnWidth;
					}
					else
					{
						iconX = columnWidth - GAP - iconSize;
					}
					textX = iconX - textWidth - GAP;
					break;
				// Any other alignment value leaves x at 0, so the text is drawn flush left.
				default:
					textWidth = labelWidth;
					break;
			}


		}

		// Set bounds for both labels
		Rectangle boundsRectangle = new Rectangle();
		// A zero width is turned into -1, as the label is never given a zero-width bounds.
		if (0 == textWidth)
			textWidth = -1;
		boundsRectangle.setBounds(textX, 0, textWidth, rowHeight);
		textLabel.setBounds(boundsRectangle);

		boundsRectangle = new Rectangle();
		boundsRectangle.setBounds(iconX, 0, iconSize, rowHeight);
		iconLabel.setBounds(boundsRectangle);

		return this;
	}

	/**
	 * Sets the index of the column that will be displayed as selected.
	 * Initially no column is selected (value set to -1).  
	 */
	public void setSelectedColumn(int col)
	{
		// Choosing a different column clears the sort icon, so the new column starts with no icon.
		if (col != selectedColumn)
		{
			iconState = 0;
		}
		selectedColumn = col;
	}

	/**
	 * Selects the next icon state for the specified column.  The column is specified by index in
	 * terms of its model (you can translate from view coordinates to model coordinates using the
	 * convertColumnIndexToModel method of the JTable). The state
	 * advances in the following manner: 0 -> 2 -> 1 -> 0.  Only the selected column changes state.
	 */
	public void cycleIconState(int col)
	{
		// Ignored unless col is the selected column, so cycling never changes which column is
		// selected.
		if (col < 0)
			return;
		if (col != selectedColumn)
			return;

		switch (iconState)
		{
			case 0:
				iconState = 2;
				break;
			case 1:
				iconState = 0;
				break;
			case 2:
				iconState = 1;
				break;

		}

	}

	/**
	 * Sets the icon state manually and selects the given column. In most cases, you should not call
	 * this method; instead, just call cycleIconState() to display the next state.  States other
	 * than 1 and 2 are stored as 0.
	 */
	public void setIconState(int col, int state)
	{
		// check for obvious error conditions
		if (col < 0)
			return;

		// add out of bounds checking
		if (state != 1 && state != 2)
			state = 0;

		// set state
		selectedColumn = col;
		iconState = state;

	}

	/**
	 * Returns the icon state for the given column.
	 * Returns 0 if there is no icon state because col is not selected.
	 */
	public int getIconState(int col)
	{
		if (col < 0)
			return 0;
		if (col == selectedColumn)
			return iconState;
		else
			return 0;
	}

	/**
	 * Only the icon is cleared; the selected column stays as it is.
	 */
	public void resetIconState()
	{
		iconState = 0;
	}

	/**
	 * Unhooks the labels and drops references. The renderer cannot paint after this call.
	 */
	public void dispose()
	{
		this.remove(textLabel);
		this.remove(iconLabel);
		textLabel = null;
		iconLabel = null;
		skinRenderer = null;
		insets = null;
		frameLabel = null;
	}

}
