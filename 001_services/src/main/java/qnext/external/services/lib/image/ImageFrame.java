package qnext.external.services.lib.image;

/**
 * The pyramid a photo's tiles are cut from: tile size and scale factors between the levels.
 */
public class ImageFrame
{
	/**
	 * The parameters are held as given and never changed here.
	 */
	private final PyramidParam spec;

	public ImageFrame(PyramidParam spec)
	{
		this.spec = spec;
	}

	public PyramidParam getSpec()
	{
		return spec;
	}
}
