package qnext.external.services.common.data.interf;

/**
 * Told about a change of the data it listens to, while it is active; dispatch hands on a change
 * at once.
 */
public abstract class DataListener implements DataChangeListener
{
	public void onDataChanged(Object source)
	{
		dispatch(source);
	}

	public void dispatch(Object data)
	{
		// An inactive listener drops the change; it is not kept for later.
		if(isActive())
		{
			// onChanged always runs before dataChanged for the same change.
			onChanged(data);
			dataChanged(data);
		}
	}

	public boolean isActive()
	{
		return true;
	}

	public void onChanged(Object data)
	{
	}

	public void dataChanged(Object data)
	{
	}
}
