package qnext.external.services.common.data.send;

import qnext.external.services.common.data.interf.ResultListener;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.holder.ValueHolder;

/**
 * Receives the results that the source of a send chain sends for its node; keeps the last one.
 */
public class NodeCollector implements ResultListener, Destroyable
{
	private Object result;

	public void setSource(SendBase source)
	{
		source.addListener(this);
	}

	public synchronized void onResult(ValueHolder value)
	{
		// Each result overwrites the last one, so only the newest is held.
		result = value.getValue();
	}

	public synchronized void destroy()
	{
		// Only the result is cleared; the collector stays registered as a listener on its source.
		result = null;
	}
}
