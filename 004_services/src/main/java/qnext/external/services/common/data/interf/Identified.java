/*
 * Exposes an int identifier, with the constant NO_ID fixed at minus one.
 */
package qnext.external.services.common.data.interf;

public interface Identified {

	public static final int NO_ID = -1;

	public int getIdentifier();
}
