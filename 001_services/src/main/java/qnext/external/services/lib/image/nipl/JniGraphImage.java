package qnext.external.services.lib.image.nipl;

import java.awt.Dimension;
import java.awt.Rectangle;

import qnext.external.services.lib.image.format.ColorFormat;
import qnext.external.services.lib.image.format.SampleType;

/**
 * JNI peer of a processing graph of the native image library. It is only created when
 * JniClass.isLibLoaded() is true.
 */
public class JniGraphImage implements NativeGraph
{
	/**
	 * Handle of the native graph.
	 */
	private long handle;

	/**
	 * Status of the last call; 0 is success.
	 */
	private int result;

	public JniGraphImage() throws NiplException
	{
		// A zero handle means no native graph was created, so there is nothing to destroy.
		handle = create();
		if(0 == handle)
		{
			throw new NiplException(-1, "Native image graph not created");
		}
	}

	/**
	 * Native entry points: renaming one or changing its parameters breaks the JNI binding.
	 */
	private native long create();

	private native int nativeSetInOut(long handle, ProcessingRequest request);

	private native int nativeSetParams(long handle, int outputIndex, int outWidth, int outHeight, int outType,
			int selX, int selY, int selWidth, int selHeight, int outX, int outY, int outWidth2, int outHeight2,
			double jpegQuality, int sampleType, int filter);

	private native int nativeProcess(long handle, RenderRequest request);

	private native int nativeGetImageInfo(long handle, ImageInfo info);

	private native long nativeGetCompressType(long handle);

	private native void nativeDestroy(long handle);

	public void setInOut(ProcessingRequest request)
	{
		// Each call stores its status instead of throwing, and the next call overwrites it.
		// errorCheck must follow to see a failure.
		result = nativeSetInOut(handle, request);
	}

	public void setParams(int outputIndex, Dimension outSize, ColorFormat outType, Rectangle selection, Rectangle outputRect,
			double jpegQuality, SampleType sampleType, int filter)
	{
		// The argument order must match the native list: output size, selection rectangle, then
		// output rectangle.
		result = nativeSetParams(handle, outputIndex, outSize.width, outSize.height, outType.getToken(),
				selection.x, selection.y, selection.width, selection.height,
				outputRect.x, outputRect.y, outputRect.width, outputRect.height,
				jpegQuality, sampleType.getToken(), filter);
	}

	public void process(RenderRequest request)
	{
		result = nativeProcess(handle, request);
	}

	public void getImageInfoIn(ImageInfo info)
	{
		result = nativeGetImageInfo(handle, info);
	}

	public long getImageCommpressType()
	{
		// Returns the native value directly and does not touch the stored status.
		return nativeGetCompressType(handle);
	}

	public void setResult(int status)
	{
		result = status;
	}

	public void errorCheck() throws NiplException
	{
		if(ProcessStatus.OK != result)
		{
			int status = result;
			// The status is reset before throwing, so one failure is reported once.
			result = ProcessStatus.OK;
			throw new NiplException(status, "Native image processing failed");
		}
	}

	public synchronized void destroy()
	{
		// The handle is zeroed, so a second destroy does not free the graph twice.
		if(0 != handle)
		{
			nativeDestroy(handle);
			handle = 0;
		}
	}
}
