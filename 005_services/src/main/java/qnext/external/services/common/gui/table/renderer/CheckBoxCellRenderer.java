/*
 * Draws Boolean cells with one reused JCheckBox that is reset for every cell. It is enabled only
 * when the cell is editable and checked from the value, then striped and bordered by the base
 * class before being returned. The install methods register a centered instance as the table's
 * default Boolean renderer.
 */
package qnext.external.services.common.gui.table.renderer;

import com.qnext.skin.SkinUtility;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class CheckBoxCellRenderer extends BaseCellRenderer {

	public CheckBoxCellRenderer(SkinUtility skin, int horizontalAlignment) {
		
		super(skin);
		component = new JCheckBox();
		((JCheckBox)component).setHorizontalAlignment(horizontalAlignment);
		((JCheckBox)component).setBorderPainted(true); // force to be painted so our render border paints
	}
	
	public CheckBoxCellRenderer(SkinUtility skin) {
		this(skin, SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		boolean isEditable = table.isCellEditable(row, column);
		component.setEnabled(isEditable);
		// Null shows as unchecked; any other non-Boolean value fails the cast.
		boolean isChecked = (value != null && ((Boolean)value));
		((JCheckBox)component).setSelected(isChecked);
		
		// End any Boolean cell edit in progress
		table.getDefaultEditor(Boolean.class).stopCellEditing();
		
		applyColors(table, component, isSelected, row, column);
		applyBorder(table, component, row, column, hasFocus);
		
		return component;
	}
	
	public static final void install(SkinUtility skin, JTable table) {
		table.setDefaultRenderer(Boolean.class, new CheckBoxCellRenderer(skin));
	}

	public static final void install(JTable table) {
		// With a null skin the base class falls back to white for alternate rows.
		install((SkinUtility) null, table);
	}
};
