/*
 * Wraps one int set at construction; with no setter, it never changes.
 */
package qnext.external.services.jukebox.client.data;

public class IntHolder {

	private int value;

	public IntHolder(int pvalue) {
		value = pvalue;
	}

	/**
	 * @return value.
	 */
	public int getValue() {
		return value;
	}
}
