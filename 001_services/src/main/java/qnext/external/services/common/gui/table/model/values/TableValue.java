package qnext.external.services.common.gui.table.model.values;

import qnext.external.services.common.gui.table.values.SortableValue;

/**
 * Table cell value of a task in progress: it sorts by its order and shows its label.
 */
public abstract class TableValue implements SortableValue {
	/**
	 * Value the cell is sorted by.
	 */
	protected int order;

	/**
	 * Text shown in the cell; null shows nothing.
	 */
	protected String label;

	public TableValue(int order) {
		this.order = order;
	}

	/**
	 * Copy constructor
	 */
	public TableValue(TableValue value) {
		order = value.order;
		label = value.label;
	}

	/**
	 * @return true while the task goes on
	 */
	public abstract boolean isActive();

	/**
	 * @return true once the task has ended
	 */
	public boolean isFinished() {
		return false == isActive();
	}

	/**
	 * Integer.compare cannot overflow as a subtraction could. The other value must be a TableValue
	 * too, or the cast throws ClassCastException.
	 */
	public int compareTo(SortableValue that) {
		return Integer.compare(order, ((TableValue) that).order);
	}

	public void setValue(Object value) {
	}

	public Object getValue() {
		return null;
	}

	@Override
	public String toString() {
		// A null label shows as an empty string, never as "null".
		return (null == label) ? "" : label;
	}
}
