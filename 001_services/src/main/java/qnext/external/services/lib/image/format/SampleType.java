/*
 * Defines five sample-type constants with tokens 0 to 4; the private constructor allows no other
 * instances, and DEFAULT is the same object as TYPE_0 rather than a sixth value.
 */
package qnext.external.services.lib.image.format;

import qnext.external.services.lib.util.types.EnumeratedType;

public class SampleType extends EnumeratedType {

	public static final SampleType TYPE_0 = new SampleType(0);
	public static final SampleType TYPE_1 = new SampleType(1);
	public static final SampleType TYPE_2 = new SampleType(2);
	public static final SampleType TYPE_3 = new SampleType(3);
	public static final SampleType TYPE_4 = new SampleType(4);

	public static final SampleType DEFAULT = TYPE_0;

	private SampleType(int token) {
		super(token);
	}
}
