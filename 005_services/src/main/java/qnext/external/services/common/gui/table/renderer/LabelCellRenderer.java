/*
 * Renders String, JLabel and Number cells through one reused JLabel, turning each value into text
 * and an optional icon. For every cell it sets the enabled state, striped colors and font, derives
 * text and icon from the value's type, applies the base focus border, and then writes text and
 * icon into the label. A FileSystemView fetched once at class load supplies display names and
 * system icons for File values.
 */
package qnext.external.services.common.gui.table.renderer;

import com.qnext.skin.FrameLabel;
import com.qnext.skin.FrameToolIcon;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstanceToolIcon;
import com.qnext.skin.SkinUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.logging.DebugLog;

public class LabelCellRenderer extends BaseCellRenderer {

	private static final FileSystemView fileSystemView;
	static {
		FileSystemView fsvInit = null;
		// If the lookup throws, the field stays null and File cells fall back to the plain file
		// name.
		try {
			fsvInit = FileSystemView.getFileSystemView();
		} catch (Exception ex) {
			DebugLog.logException(ex, DebugLog.Level.WARNING);
		}
		fileSystemView = fsvInit;
	}
	

	public LabelCellRenderer(SkinUtility skin, int horizontalAlignment) {
		// The default cellBorder is a one-pixel line in the default selection color, padded by
		// cellInsets (4 pixels left and right).
		this(skin, horizontalAlignment, new PaddedLineBorder(defaultSelectionColor,
				cellInsets, false));
	}
	
	public LabelCellRenderer(SkinUtility skin, int horizontalAlignment, Border headerBorder) {
		super(skin);
		this.cellBorder = headerBorder;
		this.component = new JLabel();
		// Negative alignments become LEFT, so -1 gives SwingConstants.LEFT while CENTER (0) passes
		// through unchanged.
		int effectiveAlignment = (horizontalAlignment >= 0) ? horizontalAlignment : SwingConstants.LEFT;
		if (this.component instanceof JLabel) {
			((JLabel) this.component).setHorizontalAlignment(effectiveAlignment);
		}
		else if ((Object) this.component instanceof InstanceLabel) {
			InstanceLabel il = (InstanceLabel) (Object) this.component;
			FrameLabel fl = (FrameLabel) (Object) il.getFrameComponent();
			fl.setJustification(effectiveAlignment);
		}
		// The overridden setOpaque forwards to the inner component, so this makes the returned
		// label paint its background.
		setOpaque(true);
		// Unlike the base constructor, this line needs a non-null skin.
		this.alternateBackground = skin.getSkin().resolveColor("Service.Color.List.Alternate", Color.WHITE);
	}
	
	@Override
	public void setOpaque(boolean isOpaque) {
		// The null check covers any setOpaque call made before the constructor assigns the
		// component.
		if (null != this.component) {
			this.component.setOpaque(isOpaque);
		}
	}
	
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// Enabled state follows the whole table, not whether the cell is editable.
		this.component.setEnabled(table.isEnabled());
		applyColors(table, this.component, isSelected, row, column);
		this.component.setFont(table.getFont());
		String label = "";// let's not let it be null
		Icon icon = null;
		if (value instanceof JLabel) {
			JLabel labelValue = (JLabel)value;
			// A disabled JLabel value prefers its disabled icon and falls back to its normal icon
			// when it has none.
			if(false == labelValue.isEnabled()) {
				//For disabled cells, use the disabled icon. 
				icon = labelValue.getDisabledIcon();
			}
			if (icon == null)
				icon = labelValue.getIcon();
			label = labelValue.getText();
		} else if (value instanceof File) {
			File file = (File)value;
			if(null != fileSystemView) {
				label = fileSystemView.getSystemDisplayName(file);
				icon = fileSystemView.getSystemIcon(file);
			}
			else {
				label = file.getName();
			}
		} else if (null != value && (value instanceof FileFilter)) {
			label = ((FileFilter)value).getDescription();
		} else if (null == value) {
			label = "";
		}
		else {
			// Other values, including Numbers, use toString; for example, Integer 42 shows as
			// "42".
			label = value.toString();
		}

		applyBorder(table, this.component, row, column, hasFocus);
		// Text and icon are written last, after colors and the border have been applied.
		setTextAndIcon(label, icon);
		return this.component;
	}

	private final void setTextAndIcon(String text, Icon icon) {
		if (this.component instanceof JLabel) {
			JLabel label = (JLabel) this.component;
			label.setText(text);
			label.setIcon(icon);
		}
		else if ((Object) this.component instanceof InstanceLabel) {
			InstanceLabel l = (InstanceLabel) (Object) this.component;
			l.setText(text);
			FrameLabel frameLabel = (FrameLabel) (Object) l.getFrameComponent();
			frameLabel.setText(text);
		}
		else if ((Object) this.component instanceof InstanceToolIcon) {
			InstanceToolIcon i = (InstanceToolIcon) (Object) this.component;
			i.setIcon(icon);
			i.setText(text);
			FrameToolIcon frameIcon = (FrameToolIcon) (Object) i.getFrameComponent();
			frameIcon.setText(text);
		}
	}
	
	/**
	 * Returns null when the table's String renderer is not a JComponent. Otherwise it returns a
	 * padded line border in that renderer's LineBorder color, or in defaultSelectionColor if its
	 * border is of another kind.
	 */
	private static final Border createHeaderBorder(JTable table){
		Border headerBorder = null;
		TableCellRenderer textRenderer = table.getDefaultRenderer(String.class);
		if(textRenderer instanceof JComponent){
			Color selectionColor = null;
			JComponent renderer = (JComponent)textRenderer;
			Border cellBorder = renderer.getBorder();
			if(cellBorder instanceof LineBorder){
				selectionColor = ((LineBorder)cellBorder).getLineColor();
			}
			else{
				selectionColor = defaultSelectionColor;
			}
			headerBorder =
				new PaddedLineBorder(selectionColor, cellInsets, false);
		}
		return headerBorder;
	}
	
	private static void installRenderer(JTable table, TableCellRenderer renderer) {
		
		// Install the renderer for String cell data. We also use this renderer for
		// JLabel objects, as some icons can be cell values. For this scenario, the 
		// icon will be set and added to the component.
		table.setDefaultRenderer(String.class, renderer);
		// Registering for Number.class makes numbers use this renderer's alignment instead of the
		// table's own number renderer.
		table.setDefaultRenderer(JLabel.class, renderer);
		
		// Make sure numeric cell values display correctly as well
		table.setDefaultRenderer(Number.class, renderer);
	}
	

	/**
	 * Installs a left-aligned renderer for the String, JLabel and Number classes of the table.
	 */
	public static final void install(SkinUtility skin, JTable table) {
		installWithAlignment(skin, table, SwingConstants.LEFT);
	}
	
	/**
	 * Installs a renderer with the given alignment for the String, JLabel and Number classes of the table.
	 */
	public static final void installWithAlignment(SkinUtility skin, JTable table, int alignment) {
		// The border is built before installRenderer runs, so it copies the table's previous
		// String renderer, not this one.
		LabelCellRenderer renderer = new LabelCellRenderer(skin, alignment, createHeaderBorder(table));
		installRenderer(table, renderer);
	}
	
	/**
	 * A line border that allows insets for itself.
	 */
	static class PaddedLineBorder extends LineBorder {

		private final Insets insets;
		
		public PaddedLineBorder(Color color, Insets insets, boolean isRounded) {
			super(color, 1, isRounded);
			this.insets = insets;
		}
		
		@Override
		public Insets getBorderInsets(Component c) {
			// Both overloads return the fixed insets and ignore edgeInsets, so the border reserves
			// cellInsets rather than its one-pixel line width.
			return getBorderInsets(c, new Insets(0, 0, 0, 0));
		}

		@Override
		public Insets getBorderInsets(Component c, Insets edgeInsets) {
			return insets;
		}
	}
}
