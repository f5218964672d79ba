package qnext.external.services.sphoto.core.photo.image;

import qnext.external.services.common.data.NodeKey;
import qnext.external.services.common.data.PropertyMap;

/**
 * A photo as a data node: its key and its properties ("Name", "Width [Pixels]",
 * "RotationDegree"...).
 */
public class PhotoImage
{
	public static final String ROTATION = "RotationDegree";

	private final NodeKey key;
	private final PropertyMap properties = new PropertyMap();

	public PhotoImage(NodeKey key)
	{
		this.key = key;
	}

	public NodeKey getKey()
	{
		return key;
	}

	public PropertyMap getProperty()
	{
		return properties;
	}

	public String getString(String name)
	{
		return properties.getString(name);
	}

	public int getInt(String name, int defaultValue)
	{
		return properties.getInt(name, defaultValue);
	}

	public long getLong(String name, long defaultValue)
	{
		return properties.getLong(name, defaultValue);
	}

	/**
	 * Turns the photo by the given degrees; the rotation is kept between 0 and 359.
	 */
	public void rotate(int degrees)
	{
		int rotation = (getInt(ROTATION, 0) + degrees) % 360;
		if(rotation < 0)
		{
			rotation += 360;
		}
		properties.put(ROTATION, rotation);
	}
}
