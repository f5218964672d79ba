/*
 * Marked contract that receives updates wrapped in a ValueHolder.
 */
package qnext.external.services.common.data.listener;

import qnext.external.services.common.data.interf.Marked;
import qnext.external.services.lib.holder.ValueHolder;

public interface Updater extends Marked {

	
	public void update(ValueHolder update);
	
}
