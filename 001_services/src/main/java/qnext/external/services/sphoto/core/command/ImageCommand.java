package qnext.external.services.sphoto.core.command;

import qnext.external.services.lib.image.ImageRegion;

import qnext.external.services.common.command.Command;

/**
 * The region of the photo shown.
 */
public class ImageCommand extends Command
{
	/**
	 * Null until setImage is called.
	 */
	private ImageRegion image;

	public ImageRegion getImage()
	{
		return image;
	}

	public void setImage(ImageRegion image)
	{
		this.image = image;
	}
}
