package qnext.external.services.lib.image;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

/**
 * A buffered image that regions are drawn into and taken from.
 */
public interface ImageSource
{
	/**
	 * Draws the region (normalised bounds) into the rectangle x, y, width, height.
	 */
	boolean drawRegion(ImageRegion region, boolean isVisible, Graphics g, int x, int y, int width,
			int height, ImageObserver observer);

	/**
	 * Draws the pixels srcX1..srcX2, srcY1..srcY2 into the destination rectangle.
	 */
	boolean drawScaledRegion(Graphics g, int srcX1, int srcY1, int srcX2, int srcY2, int destX,
			int destY, int destWidth, int destHeight, ImageObserver observer);

	/**
	 * The image regions are drawn from. The EncodedImage source returns its decoded image itself.
	 */
	BufferedImage getBuffer();
}
