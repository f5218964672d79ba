package qnext.external.services.lib.holder;

/**
 * <B>Introduction :</B> Hold a value in a field, to provide a non final, non
 * immutable reference to a variable.
 */
public class ObjectHolder {

	private Object value;

	/**
	 * Going through setValue means a subclass that overrides setValue also handles the initial
	 * value.
	 */
	public ObjectHolder(Object value) {
		setValue(value);
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

}
