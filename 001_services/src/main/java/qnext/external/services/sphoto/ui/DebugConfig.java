package qnext.external.services.sphoto.ui;

/**
 * Developer switches of the photo views.
 */
public class DebugConfig
{
	/**
	 * A component tree to dump to the console when the selection panels load; none by default.
	 */
	public static Object debugRoot = null;
}
