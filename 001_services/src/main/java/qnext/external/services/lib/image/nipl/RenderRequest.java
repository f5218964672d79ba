package qnext.external.services.lib.image.nipl;

import java.awt.Dimension;
import java.util.Vector;

/**
 * A processing pass of the native library: the output slots it writes into, the number of rows
 * to process and the quality.
 */
public class RenderRequest
{
	/**
	 * The vector is held as given, so later changes to it are seen here.
	 */
	protected final Vector outputs;
	protected final Dimension size;
	protected final float quality;

	public RenderRequest(Vector outputs, Dimension size, float quality)
	{
		this.outputs = outputs;
		this.size = size;
		this.quality = quality;
	}
}
