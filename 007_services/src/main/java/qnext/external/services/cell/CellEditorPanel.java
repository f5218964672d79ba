/*
 * Builds one reusable panel, with an icon label on the left and a text field in the centre, that
 * is painted as the cell for lists, tables and trees and, when editable, serves as the in-place
 * editor. Each render call restyles this same panel for the given value. The display provider and
 * resources supply the selection or alternating-row colours, the focus border, the avatar, the
 * tooltip, the display name and the bold font. After a render, getCellValue reads the edited text
 * back into a CellValue. focusEditor and addEditListener are allowed only on an editable panel.
 */
package qnext.external.services.cell;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.UIManager;

import qnext.external.services.core.log.Log;
import qnext.external.services.ui.tree.CellValue;
import qnext.external.services.ui.swing.IconLabel;
import qnext.external.services.ui.UIResources;
import qnext.external.services.ui.UserDisplayProvider;
import qnext.external.services.ui.swing.util.ApiUtil;

public class CellEditorPanel {
	private final Dimension iconSize;
	private final int iconIndex;

	protected final UserDisplayProvider styles;
	protected final UIResources resources;

	protected final JComponent panel;
	protected final IconLabel iconLabel;
	protected final JTextField textField;
	/**
	 * Holds the last value rendered; it stays null until the first renderCell call, and
	 * getCellValue requires that call to have happened.
	 */
	private CellValue value;

	public CellEditorPanel(boolean editable, final int iconIndex,
			UserDisplayProvider styles, UIResources resources) {
		this.styles = styles;
		this.resources = resources;
		this.iconIndex = iconIndex;

		this.iconSize = ApiUtil.getIconSize(iconIndex);
		// The label's preferred height is 4 pixels taller than the reported icon size.
		this.iconSize.height += 4;

		this.panel = new JPanel(new BorderLayout(5, 0));
		this.panel.setFocusable(true);

		this.iconLabel = new IconLabel(this.iconSize);
		this.iconLabel.setOpaque(false);
		this.iconLabel.setBorder(null);
		this.iconLabel.setPreferredSize(this.iconSize);
		this.panel.add(this.iconLabel, BorderLayout.WEST);

		this.textField = new JTextField();
		this.textField.setOpaque(false);
		this.textField.setEditable(editable);
		this.textField.setBorder(null);
		this.panel.add(this.textField, BorderLayout.CENTER);
	}

	public Component renderForList(JList list, Object value, int index,
			boolean selected, boolean hasFocus) {
		return this.renderCell(list, value, selected, hasFocus, index);
	}

	public Component renderForTable(JTable table, Object value,
			boolean selected, boolean hasFocus, int row, int column) {
		return this.renderCell(table, value, selected, hasFocus, row);
	}

	public Component renderForTree(JTree tree, Object value, boolean selected,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		return this.renderCell(tree, value, selected, hasFocus, row);
	}

	protected Component renderCell(JComponent list, Object value,
			boolean selected, boolean hasFocus, int rowIndex) {
		this.iconLabel.attachTo(list);
		this.value = this.toCellValue(value);

		Color background;
		Color foreground;

		if (selected) {
			if (list instanceof JList) {
				background = ((JList) list).getSelectionBackground();
				foreground = ((JList) list).getSelectionForeground();
			} else if (list instanceof JTable) {
				background = ((JTable) list).getSelectionBackground();
				foreground = ((JTable) list).getSelectionForeground();
			} else if (list instanceof JTree) {
				// JTree has no selection colour getters, so the look and feel defaults for trees
				// are read instead.
				foreground = UIManager.getColor("Tree.selectionForeground");
				background = UIManager.getColor("Tree.selectionBackground");
			} else {
				Log.log("Unknown component type: " + list.getClass(),
						Log.LogLevel.WARNING, false);
				background = list.getBackground();
				foreground = list.getForeground();
			}
		} else {
			// Unselected odd rows take the alternate list colour. Row 3 gives 3 & 1 = 1 and is
			// marked, while row 4 gives 0 and keeps the component's own background.
			boolean isMarked = (0 != (rowIndex & 1));

			if (isMarked) {
				background = this.resources
						.getColor("Service.Color.List.Alternate");
			} else {
				background = list.getBackground();
			}

			foreground = list.getForeground();
		}

		Icon icon = this.styles.getAvatar(this.value, this.iconIndex);
		String toolTip = this.styles.getToolTip(this.value);
		String text = this.styles.getDisplayName(this.value);

		// The panel gets a null background when the text field is editable and the row background
		// otherwise.
		applyColors(this.panel, list.isEnabled(), foreground,
				this.textField.isEditable() ? null : background, toolTip);

		String borderName = hasFocus ? "Border.Cell.Focus"
				: "Border.Cell.NoFocus";
		this.panel.setBorder(this.resources.getBorder(borderName));

		applyColors(this.textField, list.isEnabled(), foreground, background,
				toolTip);

		Font font = list.getFont();

		// A new font is derived only when the value is bold and the component's font is not
		// already bold.
		if ((true == this.value.isBold()) && (false == font.isBold())) {
			font = font.deriveFont(Font.BOLD);
		}

		this.textField.setFont(font);
		this.textField.setText(text);

		this.iconLabel.showIcon(icon);
		applyColors(this.iconLabel, list.isEnabled(), foreground, background,
				toolTip);

		return this.panel;
	}

	protected CellValue toCellValue(Object value) {
		// This can be overridden to map other row objects; the default cast throws
		// ClassCastException for anything that is not a CellValue.
		return (CellValue) value;
	}

	private static void applyColors(JComponent component, boolean enabled,
			Color foreground, Color background, String toolTip) {
		component.setEnabled(enabled);
		component.setForeground(foreground);
		component.setBackground(background);

		component.setToolTipText(toolTip);
	}

	protected void focusEditor() {
		// Throws on a read-only panel; otherwise it focuses the text field and selects all of its
		// text, so typing replaces the text.
		if (false == this.textField.isEditable()) {
			throw new IllegalStateException("Component is not editable");
		}

		this.textField.requestFocusInWindow();
		this.textField.selectAll();
	}

	protected CellValue getCellValue() {
		if (null == this.value) {
			throw new IllegalStateException("Render is not executed yet");
		}

		String newValue;
		CellValue oldValue = this.value;

		newValue = this.textField.getText();

		// Text that trims to empty keeps the previous value. Otherwise the trimmed text goes into
		// a new CellValue built from the old one, so "  Bob " becomes a CellValue built from the
		// old value and "Bob".
		if (null != newValue) {
			newValue = newValue.trim();

			if (newValue.length() > 0) {
				oldValue = new CellValue(oldValue, newValue);
			}
		}

		return oldValue;
	}

	protected void addEditListener(ActionListener listener) {
		if (false == this.textField.isEditable()) {
			throw new IllegalStateException("Component is not editable");
		}

		this.textField.addActionListener(listener);
	}

	public int getPreferredHeight() {
		return this.panel.getPreferredSize().height;
	}
}
