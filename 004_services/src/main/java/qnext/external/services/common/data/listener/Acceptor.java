package qnext.external.services.common.data.listener;

import qnext.external.services.common.data.DataUpdate;
import qnext.external.services.common.data.interf.Tagged;

/**
 * Tagged matcher that also takes DataUpdates, so matching and acceptance come together.
 */
public interface Acceptor extends Tagged, Matcher2 {

	public void accept(DataUpdate update);
	
}
