package qnext.external.services.lib.image.nipl;

import java.awt.Dimension;
import java.awt.Rectangle;

import qnext.external.services.lib.image.format.ColorFormat;
import qnext.external.services.lib.image.format.SampleType;

/**
 * The processing graph of the native image library: one input, several outputs.
 */
public interface NativeGraph
{
	/**
	 * The library's default resampling filter.
	 */
	int DEFAULT_FILTER = 0;

	/**
	 * These void calls report failure only through errorCheck.
	 */
	void setInOut(ProcessingRequest request);

	void setParams(int outputIndex, Dimension outSize, ColorFormat outType, Rectangle selection, Rectangle outputRect,
			double jpegQuality, SampleType sampleType, int filter);

	void process(RenderRequest request);

	void getImageInfoIn(ImageInfo info);

	long getImageCommpressType();

	/**
	 * Overwrites the stored status; ProcessStatus.OK clears a pending error.
	 */
	void setResult(int status);

	/**
	 * Throws when the last call left an error status.
	 */
	void errorCheck() throws NiplException;

	void destroy();
}
