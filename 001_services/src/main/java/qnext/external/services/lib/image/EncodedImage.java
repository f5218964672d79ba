package qnext.external.services.lib.image;

import java.awt.image.BufferedImage;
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

	/**
	 * @param data the encoded bytes, or a raw image buffer holding the pixels
	 */
	public void setData(Object data)
	{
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

	public byte[] getBytes()
	{
		return data;
	}

	/**
	 * The decoded image, or null when the bytes are not a readable image.
	 */
	public synchronized BufferedImage getImage()
	{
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

	public void setImage(BufferedImage image)
	{
		this.image = image;
	}
}
