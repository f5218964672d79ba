/*
 * Callback invoked with the ItemKey of an item to receive.
 */
package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.ItemKey;

public interface Receiver {

	public void receive(ItemKey key);
}
