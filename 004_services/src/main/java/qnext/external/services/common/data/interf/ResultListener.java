/*
 * Tagged callback that delivers a result wrapped in a ValueHolder.
 */
package qnext.external.services.common.data.interf;

import qnext.external.services.lib.holder.ValueHolder;

public interface ResultListener extends Tagged {

	public void onResult(ValueHolder value);
}
