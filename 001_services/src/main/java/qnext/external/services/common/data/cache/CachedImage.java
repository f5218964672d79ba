package qnext.external.services.common.data.cache;

import java.lang.ref.SoftReference;

import qnext.external.services.lib.image.DecodedImage;

/**
 * A decoded image kept for repainting. While it is active (its view shows it) or ready (it lies in
 * the region shown) it is held; otherwise only softly, so memory can take it back.
 */
public class CachedImage
{
	private final SoftReference soft;
	private DecodedImage held;
	private boolean active;
	private boolean ready;

	public CachedImage(DecodedImage image)
	{
		// Starts held even though it is neither active nor ready; the first setActive or setReady
		// that leaves both false lets it go.
		soft = new SoftReference(image);
		held = image;
	}

	/**
	 * The image, or null once it was let go.
	 */
	public synchronized Object get()
	{
		return (null != held) ? held : soft.get();
	}

	public synchronized void setActive(boolean active)
	{
		this.active = active;
		update();
	}

	public synchronized void setReady(boolean ready)
	{
		this.ready = ready;
		update();
	}

	private void update()
	{
		if(active || ready)
		{
			if(null == held)
			{
				// Taken back from the soft reference; it stays null if memory already reclaimed
				// it, and get then gives null.
				held = (DecodedImage)soft.get();
			}
		}
		else
		{
			// Only the soft reference remains, so the image may be collected.
			held = null;
		}
	}
}
