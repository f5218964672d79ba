/*
 * Wraps one double set at construction; with no setter, it never changes.
 */
package qnext.external.services.jukebox.client.data;

public class DoubleHolder {

	private double value;

	public DoubleHolder(double pvalue) {
		value = pvalue;
	}

	/**
	 * @return value.
	 */
	public double getValue() {
		return value;
	}
}
