/*
 * Holds one mutable Object reference, null included, that callers read and replace.
 */
package qnext.external.services.lib.holder;

public class ValueHolder {

	private Object value;

	public ValueHolder(Object initialValue) {
		// Routed through setValue, so construction and later updates store values identically.
		this.setValue(initialValue);
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

}
