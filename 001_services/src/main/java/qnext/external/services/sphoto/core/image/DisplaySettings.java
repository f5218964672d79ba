package qnext.external.services.sphoto.core.image;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.common.data.PropertyMap;
import qnext.external.services.common.data.interf.PropertyListener;

/**
 * How the shared albums are shown (thumbnail size, view mode...); listeners are told of each
 * change.
 */
public class DisplaySettings extends PropertyMap
{
	private final List listeners = new ArrayList();

	public synchronized void addListener(PropertyListener listener)
	{
		listeners.add(listener);
	}

	public synchronized void removeListener(PropertyListener listener)
	{
		listeners.remove(listener);
	}

	public void set(String key, String value)
	{
		// The value is stored before any listener is told, so listeners read the new value. Each
		// listener gets the whole map, not the key.
		put(key, value);
		Object[] all;
		synchronized(this)
		{
			// Listeners are called on a copy taken under the lock and outside it. They may add or
			// remove listeners while being told without disturbing the loop.
			all = listeners.toArray();
		}
		for(int i = 0; i < all.length; i++)
		{
			((PropertyListener)all[i]).propertyChanged(this);
		}
	}
}
