package qnext.external.services.lib.io.common;

import java.awt.event.InputEvent;

/**
 * Facts about the platform the program runs on.
 */
public final class PlatformUtils
{
	private PlatformUtils()
	{
	}

	public static boolean isWindows()
	{
		// An unset os.name counts as not Windows, so this never fails.
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}

	/**
	 * Whether the event has the key that toggles one item of a selection held: command on a Mac,
	 * control elsewhere.
	 */
	public static boolean isToggleDown(InputEvent event)
	{
		// Mac names start with "mac" once lower-cased; every other platform uses control.
		if(System.getProperty("os.name", "").toLowerCase().startsWith("mac"))
		{
			return event.isMetaDown();
		}
		return event.isControlDown();
	}
}
