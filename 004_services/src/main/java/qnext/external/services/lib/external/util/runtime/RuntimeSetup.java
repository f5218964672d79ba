package qnext.external.services.lib.external.util.runtime;

import qnext.external.services.develop.logging.Debug;

/**
 * Prepares the runtime for the debug tools: uncaught exceptions of any thread are logged.
 */
public final class RuntimeSetup
{
	private static boolean installed = false;

	private RuntimeSetup()
	{
	}

	public static synchronized void install()
	{
		// Later calls do nothing, even if the default handler has changed since.
		if (installed) {
			return;
		}
		installed = true;
		// A default handler set elsewhere is kept, not replaced.
		if (null == Thread.getDefaultUncaughtExceptionHandler()) {
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				public void uncaughtException(Thread thread, Throwable error) {
					Debug.logException(error, "Uncaught in " + thread.getName() + ": ", Debug.ErrorLevel.WARNING);
				}
			});
		}
	}
}
