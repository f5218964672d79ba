package qnext.external.services.lib.image.codec;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.image.format.ImageFormat;
import qnext.external.services.lib.image.writer.HybridImageWriter;
import qnext.external.services.lib.image.writer.ImageWriteException;
import qnext.external.services.lib.image.writer.ImageWriteParams;

/**
 * Encodes a whole image as JPEG.
 */
public final class ImageEncoder
{
	private ImageEncoder()
	{
	}

	/**
	 * The JPEG bytes of the image at its own size; empty when it cannot be written.
	 */
	public static ByteArrayOutputStream encode(BufferedImage image)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try
		{
			ImageWriteParams params = new ImageWriteParams();
			// Source rectangle and output size are both the whole image, so it is written
			// unscaled.
			params.setX(0);
			params.setY(0);
			// A null image throws NullPointerException here, outside the catches.
			params.setWidth(image.getWidth());
			params.setHeight(image.getHeight());
			params.setScaledWidth(image.getWidth());
			params.setScaledHeight(image.getHeight());
			params.setCompressType(ImageFormat.JPEG);
			params.setBackground(Color.BLACK);
			new HybridImageWriter().write(image, params, bos);
		}
		catch(ImageWriteException e)
		{
			// Errors are logged, not rethrown. The caller gets the stream as it stands.
			ErrorLog.log(e);
		}
		catch(IOException e)
		{
			ErrorLog.log(e);
		}
		return bos;
	}
}
