package qnext.external.services.lib.image;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Told while an image is decoded, part by part, so it can draw over each decoded part.
 */
public interface ProgressListener
{
	/**
	 * One decoded part.
	 * @param rect where the whole image lies in the coordinates of the decoded part
	 */
	void draw(Rectangle2D rect, BufferedImage image);

	/**
	 * The areas, inside the given image area, that this listener draws on.
	 */
	Rectangle2D[] getLayout(Rectangle2D rect);
}
