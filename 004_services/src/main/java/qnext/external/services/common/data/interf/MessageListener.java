/*
 * Tagged callback that receives one Duid per message.
 */
package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.Duid;

public interface MessageListener extends Tagged {

	public void onMessage(Duid duid);
}
