/*
 * Callback that receives a single int value.
 */
package qnext.external.services.common.data.interf;

public interface IntListener {

	public void onValue(int value);
}
