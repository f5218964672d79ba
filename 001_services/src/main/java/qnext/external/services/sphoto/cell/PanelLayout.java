package qnext.external.services.sphoto.cell;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.BoxLayout;

/**
 * Lays the thumbnail cells of a ThumbnailPanel out in a grid. Along Y_AXIS the cells fill rows
 * from left to right and wrap at the panel width, so the panel grows downwards; along X_AXIS
 * they fill columns from top to bottom and wrap at the panel height, so the panel grows to the
 * right. Cells keep their preferred size and are set apart by the skin's spacing; the first row
 * starts below the top border. Children before the offset are not shown.
 */
public class PanelLayout implements LayoutManager
{
	private int orientation;
	private final int spacingX;
	private final int spacingY;
	private final int borderTop;
	/**
	 * 0 by default: every child is shown.
	 */
	private int offset;

	/**
	 * @param orientation BoxLayout.Y_AXIS or BoxLayout.X_AXIS
	 * @param spacingX horizontal space between cells
	 * @param spacingY vertical space between cells
	 * @param borderTop space above the first row
	 * @param pane the pane whose cells are laid out
	 */
	public PanelLayout(int orientation, int spacingX, int spacingY, int borderTop, ThumbnailPane pane)
	{
		this.orientation = orientation;
		this.spacingX = spacingX;
		this.spacingY = spacingY;
		this.borderTop = borderTop;
	}

	public void setOrientation(int orientation)
	{
		this.orientation = orientation;
	}

	/**
	 * Sets the index of the first child laid out; the children before it are hidden.
	 */
	public void setOffset(int offset)
	{
		this.offset = offset;
	}

	/**
	 * Shows the children from the given index on, from the next layout of the panel.
	 */
	public void showComponent(int index)
	{
		offset = index;
	}

	public void addLayoutComponent(String name, Component comp)
	{
	}

	public void removeLayoutComponent(Component comp)
	{
	}

	/**
	 * Size of one cell with its spacing, taken from the first shown child.
	 */
	private Dimension getPitch(Container parent)
	{
		// A negative offset counts as 0. All cells are taken to be the size of the first shown
		// one; a larger cell later overlaps its neighbours.
		int first = Math.max(0, offset);
		if(first >= parent.getComponentCount())
		{
			return null;
		}
		Dimension cell = parent.getComponent(first).getPreferredSize();
		// At least 1, so getCellsPerLine never divides by zero, as with an empty cell and no
		// spacing.
		return new Dimension(Math.max(1, cell.width + spacingX), Math.max(1, cell.height + spacingY));
	}

	/**
	 * Number of cells along the wrapping axis that fit the panel, at least one.
	 */
	private int getCellsPerLine(Container parent, Dimension pitch)
	{
		Insets insets = parent.getInsets();
		int room;
		int step;
		if(BoxLayout.X_AXIS == orientation)
		{
			// Wrapping by height: the top border is taken off the room.
			room = parent.getHeight() - insets.top - insets.bottom - borderTop;
			step = pitch.height;
		}
		else
		{
			// The leading spacingX is the left margin of the first column. Width 500, no insets,
			// spacing 10 and 96-pixel cells: pitch 106, room 490, 4 cells per line.
			room = parent.getWidth() - insets.left - insets.right - spacingX;
			step = pitch.width;
		}
		// At least one, even while the panel has no size yet; each cell then takes a line of its
		// own.
		return Math.max(1, room / step);
	}

	public void layoutContainer(Container parent)
	{
		// Under the tree lock, as AWT layouts run, so children do not change during the pass.
		synchronized(parent.getTreeLock())
		{
			Dimension pitch = getPitch(parent);
			if(null == pitch)
			{
				return;
			}
			Insets insets = parent.getInsets();
			int perLine = getCellsPerLine(parent, pitch);
			int count = parent.getComponentCount();
			for(int i = 0; i < count; i++)
			{
				Component comp = parent.getComponent(i);
				if(i < offset)
				{
					// Hidden children get empty bounds but stay in the panel.
					comp.setBounds(0, 0, 0, 0);
					continue;
				}
				int n = i - offset;
				int line = n / perLine;
				int pos = n % perLine;
				int col = (BoxLayout.X_AXIS == orientation) ? line : pos;
				int row = (BoxLayout.X_AXIS == orientation) ? pos : line;
				Dimension size = comp.getPreferredSize();
				// Each cell keeps its preferred size at the start of its pitch.
				comp.setBounds(insets.left + spacingX + col * pitch.width,
					insets.top + borderTop + row * pitch.height, size.width, size.height);
			}
		}
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		synchronized(parent.getTreeLock())
		{
			Insets insets = parent.getInsets();
			Dimension pitch = getPitch(parent);
			if(null == pitch)
			{
				return new Dimension(insets.left + insets.right, insets.top + insets.bottom + borderTop);
			}
			int perLine = getCellsPerLine(parent, pitch);
			// A negative offset counts as 0, as in getPitch.
			int shown = parent.getComponentCount() - Math.max(0, offset);
			// Rounds up: 9 shown cells at 4 per line take 3 lines.
			int lines = (shown + perLine - 1) / perLine;
			if(BoxLayout.X_AXIS == orientation)
			{
				// The preferred size follows the panel's current size through perLine, so it
				// changes as the panel is resized.
				return new Dimension(insets.left + insets.right + spacingX + lines * pitch.width,
					insets.top + insets.bottom + borderTop + perLine * pitch.height);
			}
			return new Dimension(insets.left + insets.right + spacingX + perLine * pitch.width,
				insets.top + insets.bottom + borderTop + lines * pitch.height);
		}
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		return preferredLayoutSize(parent);
	}
}
