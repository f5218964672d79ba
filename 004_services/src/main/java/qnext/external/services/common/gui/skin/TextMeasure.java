package qnext.external.services.common.gui.skin;

import javax.swing.SwingUtilities;

/**
 * Helpers for the skin and Swing work of the panels: running work on the event thread.
 */
public final class TextMeasure
{
	private TextMeasure()
	{
	}

	/**
	 * Runs the work at once on the event thread, else queues it there.
	 */
	public static void runOnEdt(Runnable work)
	{
		if (SwingUtilities.isEventDispatchThread()) {
			work.run();
		} else {
			SwingUtilities.invokeLater(work);
		}
	}

	/** The skin draws on the event thread, so skin work runs there too. */
	public static void runOnSkinThread(Runnable work)
	{
		runOnEdt(work);
	}

	public static void runInGui(Runnable work)
	{
		runOnEdt(work);
	}

	public static void runOnEventThread(Runnable work)
	{
		runOnEdt(work);
	}

	/**
	 * Queues the work on the event thread, even when called there.
	 */
	public static void invokeLater(Runnable work)
	{
		SwingUtilities.invokeLater(work);
	}

	public static void runLater(Runnable work)
	{
		invokeLater(work);
	}
}
