/*
 * Passes a component's task to the inherited fire method, using that task's id as the first
 * argument.
 */
package qnext.external.services.common.data;

import qnext.external.services.lib.framework.component.ComponentBase;
import qnext.external.services.lib.framework.component.Notifier;
import qnext.external.services.lib.framework.component.Task;

public class DataNotifier extends Notifier
{
	public void dispatch(ComponentBase c)
	{
		Task t = c.getTask();
		fire(t.getId(), t);
	}
}
