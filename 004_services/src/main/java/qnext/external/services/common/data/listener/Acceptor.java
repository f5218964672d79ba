package qnext.external.services.common.data.listener;

import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.interf.Tagged;

/**
 * Tagged matcher that also takes Subscriptions, so matching and acceptance come together.
 */
public interface Acceptor extends Tagged, DuidMatcher {

	public void accept(Subscription update);
	
}
