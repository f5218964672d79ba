package qnext.external.services.lib.image.nipl;

import java.awt.Dimension;

import qnext.external.services.lib.image.format.ColorFormat;
import qnext.external.services.lib.image.format.ImageFormat;

/**
 * One input or output handed to the native library: raw pixels with their size and colour format,
 * or encoded bytes or a file path with their compression format.
 */
public class ProcessingRequest
{
	/**
	 * Whether the request names the input image or one of the outputs.
	 */
	public enum RequestType
	{
		INPUT, OUTPUT
	}

	protected final int index;
	/**
	 * Object, so one field holds a byte array, an int array or a path string.
	 */
	protected final Object data;
	protected final Dimension size;
	protected final ColorFormat colorFormat;
	protected final ImageFormat compression;
	protected final RequestType type;
	/**
	 * Null unless setPalette is called; the only field that may change.
	 */
	protected int[] palette;

	public ProcessingRequest(int index, byte[] data, Dimension size, ColorFormat colorFormat, RequestType type)
	{
		// Raw pixels: compression NONE marks the data as not encoded.
		this(index, data, size, colorFormat, ImageFormat.NONE, type);
	}

	public ProcessingRequest(int index, int[] data, Dimension size, ColorFormat colorFormat, RequestType type)
	{
		this(index, data, size, colorFormat, ImageFormat.NONE, type);
	}

	public ProcessingRequest(int index, byte[] data, ImageFormat compression, RequestType type)
	{
		// Encoded input carries no size, and its colour format is NONE.
		this(index, data, null, ColorFormat.NONE, compression, type);
	}

	public ProcessingRequest(int index, String path, ImageFormat compression, RequestType type)
	{
		this(index, path, null, ColorFormat.NONE, compression, type);
	}

	private ProcessingRequest(int index, Object data, Dimension size, ColorFormat colorFormat, ImageFormat compression, RequestType type)
	{
		this.index = index;
		this.data = data;
		this.size = size;
		this.colorFormat = colorFormat;
		this.compression = compression;
		this.type = type;
	}

	/**
	 * The colour map of indexed input pixels, as packed ARGB values.
	 */
	public void setPalette(int[] palette)
	{
		this.palette = palette;
	}
}
