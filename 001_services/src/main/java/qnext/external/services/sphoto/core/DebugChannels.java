package qnext.external.services.sphoto.core;

/**
 * Switches of the photo service's trace output, read once from system properties.
 */
public final class DebugChannels
{
	/**
	 * Traces the pan and zoom interaction of the deep-zoom view.
	 */
	public static final boolean panTrace = Boolean.getBoolean("PhotoPanTrace");

	private DebugChannels()
	{
	}
}
