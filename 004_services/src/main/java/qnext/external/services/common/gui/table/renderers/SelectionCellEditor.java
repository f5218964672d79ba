/*
 * Lets a table cell be edited through a CheckBoxRenderer: the editor component is that same
 * renderer, filled from the cell value. When editing stops, its checked state is passed through a
 * ValueConverter to produce the model value. Action listeners added here become the renderer's
 * check listeners, and setValueConverter must be called before getCellEditorValue.
 */
package qnext.external.services.common.gui.table.renderers;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import qnext.services.api.SkinAPI;

public class SelectionCellEditor extends AbstractCellEditor implements
    TableCellEditor {

  private CheckBoxRenderer renderer;
  private ValueConverter valueConverter;

  public SelectionCellEditor(SkinAPI skin) {
    renderer = new CheckBoxRenderer(skin);
  }

  public Component getTableCellEditorComponent(JTable table, Object value,
      boolean isSelect, int row, int column) {
    // The isSelect flag is passed as both the selected and the focus argument, so a selected cell
    // being edited also draws as focused.
    renderer.getTableCellRendererComponent(table, value, isSelect, isSelect, row, column);
    renderer.setValue(value);
    return renderer;
  }

  @Override
  public Object getCellEditorValue() {
    boolean _value = renderer.isChecked();
    return valueConverter.convert(_value);
  }

  @Override
  public boolean isCellEditable(EventObject anEvent) {
    return super.isCellEditable(anEvent);
  }

  @Override
  public boolean shouldSelectCell(EventObject anEvent) {
    // Returning false keeps the click that starts editing from changing the table's row selection.
    return false;
  }

  public void addActionListener(ActionListener listener) {
    renderer.addCheckListener(listener);
  }

  public void setValueConverter(ValueConverter converter) {
    valueConverter = converter;
  }

  /**
   * Converts the checked state of the editor into the value stored in the model.
   */
  public interface ValueConverter {

    Object convert(boolean value);
  }

}
