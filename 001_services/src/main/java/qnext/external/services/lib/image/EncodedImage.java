package qnext.external.services.lib.image;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The bytes of an encoded (JPEG, PNG...) image, decoded on demand.
 */
public class EncodedImage
{
	private byte[] data;
	private BufferedImage image;
	/** What the image carries about its photo besides the picture; none unless given **/
	private Object userData;

	/**
	 * @param data the encoded bytes, or a raw image buffer holding the pixels
	 */
	public void setData(Object data)
	{
		// Null clears both fields. Anything other than a BufferedImage or byte[] throws
		// ClassCastException. Only one of data and image stays set.
		if(data instanceof BufferedImage)
		{
			this.image = (BufferedImage)data;
			this.data = null;
		}
		else
		{
			this.data = (byte[])data;
			this.image = null;
		}
	}

	public Object getUserData()
	{
		return userData;
	}

	public byte[] getBytes()
	{
		return data;
	}

	/**
	 * The decoded image, or null when the bytes are not a readable image.
	 */
	public synchronized BufferedImage getImage()
	{
		// Decodes once and keeps the result; missing or empty bytes are not read. ImageIO.read
		// also gives null when no reader fits. A null result leaves image null, so the next call
		// reads again.
		if(null == image && null != data && 0 != data.length)
		{
			try
			{
				image = ImageIO.read(new ByteArrayInputStream(data));
			}
			catch(IOException e)
			{
				image = null;
			}
		}
		return image;
	}

	/**
	 * Leaves the bytes as they are, so getBytes may no longer match the image.
	 */
	public void setImage(BufferedImage image)
	{
		this.image = image;
	}

	/**
	 * The decoded image to draw regions from, or null when the bytes are not a readable image.
	 * The normalised bounds of a region are taken against the image's longer side.
	 */
	public ImageSource getSource()
	{
		// Decoding happens here, once, not on each draw.
		final BufferedImage decoded = getImage();
		if(null == decoded)
		{
			return null;
		}
		return new ImageSource()
		{
			public boolean drawRegion(ImageRegion region, boolean isVisible, Graphics g, int x, int y,
					int width, int height, ImageObserver observer)
			{
				Rectangle2D.Double bounds = region.getBounds();
				// Bounds are fractions of the longer side. For a 400x300 image, (0.25, 0, 0.5,
				// 0.75) gives pixels 100..300 by 0..300.
				int side = Math.max(decoded.getWidth(), decoded.getHeight());
				int x1 = (int)Math.round(bounds.getX() * side);
				int y1 = (int)Math.round(bounds.getY() * side);
				int x2 = x1 + (int)Math.round(bounds.getWidth() * side);
				int y2 = y1 + (int)Math.round(bounds.getHeight() * side);
				return drawScaledRegion(g, x1, y1, x2, y2, x, y, width, height, observer);
			}

			public boolean drawScaledRegion(Graphics g, int srcX1, int srcY1, int srcX2, int srcY2,
					int destX, int destY, int destWidth, int destHeight, ImageObserver observer)
			{
				// drawImage scales the source rectangle into the destination; true is returned
				// whatever drawImage reports.
				g.drawImage(decoded, destX, destY, destX + destWidth, destY + destHeight, srcX1, srcY1,
						srcX2, srcY2, observer);
				return true;
			}

			public BufferedImage getBuffer()
			{
				return decoded;
			}
		};
	}
}
