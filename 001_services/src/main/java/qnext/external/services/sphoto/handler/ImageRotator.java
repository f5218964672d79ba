/*
 * Rotates an encoded photo by a number of degrees and returns it re-encoded as a JPEG. The image
 * is decoded, drawn through a rotation onto a new three-byte BGR canvas sized to the rotated
 * bounds, and then written back to bytes.
 */
package qnext.external.services.sphoto.handler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.image.EncodedImage;
import qnext.external.services.lib.image.ImageTransforms;
import qnext.external.services.lib.image.format.ImageFormat;
import qnext.external.services.lib.image.writer.HybridImageWriter;
import qnext.external.services.lib.image.writer.ImageWriteException;
import qnext.external.services.lib.image.writer.ImageWriteParams;

public class ImageRotator {
	public static byte[] rotate(byte[] photo, int degrees) {
		EncodedImage image = new EncodedImage();
		image.setData(photo);

		BufferedImage inputImage = image.getImage();
		int ow = inputImage.getWidth();
		int oh = inputImage.getHeight();
		// This plain rotation serves only to size the canvas, which takes the width and height of
		// the bounds ImageTransforms computes for it.
		AffineTransform transform = AffineTransform.getRotateInstance(Math.toRadians(degrees));
		Rectangle resultBounds = ImageTransforms.getBounds(transform, ow, oh);

		BufferedImage result = new BufferedImage(resultBounds.width, resultBounds.height, BufferedImage.TYPE_3BYTE_BGR);

		Graphics2D g = null;
		try {
			ImageTransforms transforms = ImageTransforms.getInstance();

			// The transform used for drawing comes from createRotation, not the one used for the
			// bounds above.
			transform = transforms.createRotation(degrees, true, ow, oh);

			g = (Graphics2D) result.getGraphics();
			g.drawImage(inputImage, transform, null);
		} finally {
			if (null != g) {
				g.dispose();
			}
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			HybridImageWriter encoder = new HybridImageWriter();
			ImageWriteParams params = new ImageWriteParams();
			// Writes the whole canvas at its own size with no scaling, always as JPEG, with a
			// black background.
			params.setX(0);
			params.setY(0);
			params.setWidth(resultBounds.width);
			params.setHeight(resultBounds.height);
			params.setScaledWidth(resultBounds.width);
			params.setScaledHeight(resultBounds.height);
			params.setCompressType(ImageFormat.JPEG);
			params.setBackground(Color.BLACK);

			encoder.write(result, params, bos);

		} catch (ImageWriteException iwe) {
			ErrorLog.log(iwe);
		} catch (IOException ioe) {
			ErrorLog.log(ioe);
		}

		return bos.toByteArray();
	}
}
