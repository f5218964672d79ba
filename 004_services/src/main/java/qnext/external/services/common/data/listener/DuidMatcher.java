/*
 * Matches a single Duid, or compares two Duids, and returns a boolean.
 */
package qnext.external.services.common.data.listener;

import qnext.external.services.common.data.Duid;

public interface DuidMatcher {

	public boolean matches(Duid duid);
	
	public boolean compare(Duid a, Duid b);
	
}
