/*
 * Tagged callback that receives a byte kind code together with an ItemKey.
 */
package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.ItemKey;

public interface ByteHandler extends Tagged {

	public void onByteMessage(byte kind, ItemKey item);
}
