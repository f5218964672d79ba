/*
 * Callback that receives a single untyped Object value.
 */
package qnext.external.services.common.data.interf;

public interface ObjectListener {

	public void onValue(Object value);
}
