package qnext.external.services.sphoto.core.photo.image;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import qnext.external.services.common.data.NodeKey;
import qnext.external.services.common.data.NodeVersion;
import qnext.external.services.common.data.PropertyMap;
import qnext.external.services.common.data.interf.DataChangeListener;
import qnext.external.services.common.data.treenode.NodeIdentity;
import qnext.external.services.sphoto.support.nodes.types.PhotoNodeTypes;
import qnext.external.services.sphoto.viewer.PageModel;

/**
 * A photo as a data node: its key and its properties ("Name", "Width [Pixels]",
 * "RotationDegree"...). Listeners are told when the properties change.
 */
public class PhotoImage extends PropertyMap implements PageModel
{
	public static final String ROTATION = "RotationDegree";
	public static final String INDEX = "Index";

	private final NodeKey key;
	private final List listeners = new ArrayList();

	public PhotoImage(NodeKey key)
	{
		this.key = key;
	}

	public NodeKey getKey()
	{
		return key;
	}

	/**
	 * The properties, which are this photo itself.
	 */
	public PropertyMap getProperty()
	{
		return this;
	}

	public String getFileName()
	{
		return getString("Name");
	}

	/**
	 * The number, or 0 when it is missing.
	 */
	public int getInt(String name)
	{
		return getInt(name, 0);
	}

	public long getLong(String name)
	{
		return getLongValue(name);
	}

	/**
	 * The number, or 0 when it is missing.
	 */
	public float getFloat(String name)
	{
		try
		{
			String value = getString(name);
			// A missing value and text that is not a number both give 0; surrounding spaces are
			// ignored.
			return null == value ? 0f : Float.parseFloat(value.trim());
		}
		catch(NumberFormatException e)
		{
			return 0f;
		}
	}

	/**
	 * Sets the properties and tells the listeners.
	 */
	public void update(PropertyMap properties)
	{
		for(Iterator it = properties.iterator(); it.hasNext();)
		{
			// Every key and value must be a String. On another type the cast throws after the
			// earlier entries are set, and the listeners are not told.
			java.util.Map.Entry e = (java.util.Map.Entry)it.next();
			put((String)e.getKey(), (String)e.getValue());
		}
		// Listeners are told once, after all the properties are set.
		fireDataChanged();
	}

	/**
	 * Turns the photo by the given degrees; the rotation is kept between 0 and 359.
	 */
	public void rotate(int degrees)
	{
		// Java's % keeps the sign of the dividend. From 0, turning by -90 gives -90, which is
		// moved to 270; 270 + 180 = 450 gives 90.
		int rotation = (getInt(ROTATION, 0) + degrees) % 360;
		if(rotation < 0)
		{
			rotation += 360;
		}
		put(ROTATION, rotation);
		fireDataChanged();
	}

	/**
	 * The identity of the photo's node: the image type and the photo's key.
	 */
	public NodeIdentity getDetails()
	{
		// The version is always 0.
		return new NodeIdentity(PhotoNodeTypes.IMAGE_TYPE, key, new NodeVersion(0L));
	}

	/**
	 * Whether the picture can be decoded: a movie cannot.
	 */
	public boolean isDecodable()
	{
		// A photo without a "Type" property counts as decodable.
		return false == "Movie".equals(getString("Type"));
	}

	/**
	 * Sets the index chosen for the photo and tells the listeners.
	 */
	public void setIndex(int index)
	{
		put(INDEX, index);
		fireDataChanged();
	}

	public synchronized void addDataChangeListener(DataChangeListener listener)
	{
		listeners.add(listener);
	}

	public synchronized void removeDataChangeListener(DataChangeListener listener)
	{
		listeners.remove(listener);
	}

	protected void fireDataChanged()
	{
		Object[] all;
		synchronized(this)
		{
			// The listeners are copied under the lock and called outside it, so a listener may add
			// or remove listeners while being told.
			all = listeners.toArray();
		}
		for(int i = 0; i < all.length; i++)
		{
			((DataChangeListener)all[i]).onDataChanged(this);
		}
	}
}
