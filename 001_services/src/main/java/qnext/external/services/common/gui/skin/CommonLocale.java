package qnext.external.services.common.gui.skin;

/**
 * Ids of the texts that the services share in the skin's string table; a text missing there is
 * shown by its id.
 */
public final class CommonLocale
{
	/**
	 * Every shared id starts with this prefix.
	 */
	private static final String PREFIX = "IDS_COM_";

	/** Hint shown over a photo that must be zoomed to be seen. */
	public static final String zoomHint = PREFIX + "ZOOM_HINT";

	/**
	 * The class only holds constants and is never instantiated.
	 */
	private CommonLocale()
	{
	}
}
