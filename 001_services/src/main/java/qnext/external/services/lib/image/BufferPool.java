package qnext.external.services.lib.image;

import java.awt.image.BufferedImage;
import java.util.LinkedList;

/**
 * Reuses image buffers of the same size, so redrawing does not allocate a new one each time.
 */
public final class BufferPool
{
	private static final int MAX_FREE = 8;

	private static final BufferPool instance = new BufferPool();

	private final LinkedList free = new LinkedList();

	public static BufferPool getInstance()
	{
		return instance;
	}

	/**
	 * A free buffer of exactly this size, else a new one.
	 */
	public synchronized BufferedImage acquire(int width, int height)
	{
		for(java.util.Iterator it = free.iterator(); it.hasNext();)
		{
			BufferedImage image = (BufferedImage)it.next();
			// Only an exact width and height match is reused, so callers never get a buffer they
			// must crop.
			if(image.getWidth() == width && image.getHeight() == height)
			{
				it.remove();
				return image;
			}
		}
		// Sizes below 1 are raised to 1, since BufferedImage rejects zero or negative dimensions.
		return new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_3BYTE_BGR);
	}

	public BufferedImage getImage(int width, int height)
	{
		return acquire(width, height);
	}

	public synchronized void release(BufferedImage image)
	{
		if(null == image)
		{
			return;
		}
		// The newest release goes first. Past MAX_FREE the oldest is dropped, so at most 8 idle
		// buffers stay referenced.
		free.addFirst(image);
		if(free.size() > MAX_FREE)
		{
			free.removeLast();
		}
	}
}
