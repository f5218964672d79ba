package qnext.external.services.sphoto.core;

/**
 * Switches of the photo service's trace output, read once from system properties.
 */
public final class DebugChannels
{
	/**
	 * Traces the pan and zoom interaction of the deep-zoom view; null while the channel is off.
	 */
	public static final Boolean panTrace = Boolean.getBoolean("PhotoPanTrace") ? Boolean.TRUE : null;

	/**
	 * There are no instances, because the class only holds the switches.
	 */
	private DebugChannels()
	{
	}
}
