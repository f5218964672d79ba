package qnext.external.services.common.gui.skin;

import javax.swing.SwingUtilities;

/**
 * The thread the skin runs its work on: the event thread.
 */
public final class SkinDispatcher
{
	private SkinDispatcher()
	{
	}

	/**
	 * Queues the work on the skin's thread.
	 */
	public static void invokeLater(Runnable work)
	{
		// The work runs on the event dispatch thread after the events already queued.
		SwingUtilities.invokeLater(work);
	}
}
