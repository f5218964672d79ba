/*
 * Draws a table cell as a combo box that shows only that cell's value. One combo box, wrapped in a
 * panel that can have a border, is reused for every cell. Each call replaces its single item with
 * the value and copies the table's font and selection-aware colors. The constructor passes the
 * requested alignment to the list renderer. ComboItemRenderer is a list renderer that takes its
 * font, colors and margins from a skin template combo box.
 */
package qnext.external.services.common.gui.table.render;

import com.qnext.skin.ComponentComboBox;
import com.qnext.skin.FrameLabel;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.SkinUtility;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ComboBoxCellRenderer implements TableCellRenderer
{
	/**
	 * Defaults to left alignment and no border.
	 */
	public ComboBoxCellRenderer( SkinUtility convert )
	{
		this( convert, JLabel.LEFT );
	}

	public ComboBoxCellRenderer( SkinUtility convert, int alignment )
	{
		this( convert, alignment, null );
	}

	public ComboBoxCellRenderer( SkinUtility convert, int alignment, javax.swing.border.Border border )
	{
		// Without a skin utility, a plain Swing combo box is used.
		if( null != convert )
			comboBox = convert.createTemplateComboBox();
		else
			comboBox = new JComboBox();
		ListCellRenderer renderer = comboBox.getRenderer();
		// A skin InstanceLabel gets its alignment through the FrameLabel it wraps. A plain JLabel
		// gets it directly.
		if( renderer instanceof InstanceLabel )
			((FrameLabel)((InstanceLabel)renderer).getFrameComponent()).setJustification( alignment );
		else if( renderer instanceof JLabel )
			((JLabel)renderer).setHorizontalAlignment( alignment );
		panel = new JPanel( new BorderLayout( 0, 0 ) );
		((JPanel)panel).add( comboBox, BorderLayout.CENTER );
		if( null != border ) ((JPanel)panel).setBorder( border );
	}

	/**
	 * Includes the panel's border, so callers can size table rows to fit the combo box.
	 */
	public int getPreferredHeight()
	{
		return panel.getPreferredSize().height;
	}

	public Component getTableCellRendererComponent( JTable table, Object value, boolean cellSelected, boolean hasFocus, int row, int column )
	{
		// Replace the shared combo box's items with the current value.
		comboBox.removeAllItems();
		// The value is both added and selected, so the closed combo box shows it as its current
		// item.
		comboBox.addItem( value );
		comboBox.setSelectedItem( value );
		comboBox.setFont( table.getFont() );

		// Copies the table's selection colors so the combo box matches the rest of a selected row.
		if( cellSelected )
		{
			comboBox.setForeground( table.getSelectionForeground() );
			comboBox.setBackground( table.getSelectionBackground() );
		}
		else
		{
			comboBox.setForeground( table.getForeground() );
			comboBox.setBackground( table.getBackground() );
		}

		// Center a label renderer's text horizontally
		ListCellRenderer renderer = comboBox.getRenderer();
		// This runs on every paint, so for a plain JLabel renderer it takes the place of the
		// alignment set in the constructor.
		if( renderer instanceof JLabel )
		{
			( (JLabel)renderer ).setHorizontalAlignment( JLabel.CENTER );
			( (JLabel)renderer ).setHorizontalTextPosition( JLabel.CENTER );
		}
		// The panel is returned rather than the combo box, so any border wraps the whole cell.
		return panel;
	}

	private final JComboBox comboBox;
	private Component panel;

	/**
	 * Each list entry is drawn from the template combo box's attributes, not from the JList's own
	 * colors.
	 */
	private static class ComboItemRenderer extends JLabel implements ListCellRenderer
	{
		private final ComponentComboBox template;

		public ComboItemRenderer( SkinUtility factory, int justification )
		{
			template = (ComponentComboBox)factory.createTemplateComboBox().getComponentTemplate();
			setOpaque( true );
			setFont( template.getAttributes().getFont() );
			setHorizontalAlignment( justification );
		}

		public Component getListCellRendererComponent( JList list,
													   Object value,
													   int index,
													   boolean isSelected,
													   boolean cellHasFocus )
		{
			// The template's drop margins become the empty border around each entry's text.
			Insets margins = template.getDropMargins();
			setText( value.toString() );
			setBackground( isSelected ? template.getSelectBackground() : template.getAttributes().getBackground() );
			setForeground( isSelected ? template.getSelectForeground() : template.getAttributes().getForeground() );
			setBorder( BorderFactory.createEmptyBorder( margins.top, margins.left, margins.bottom, margins.right ) );
			return this;
		}
	}
}
