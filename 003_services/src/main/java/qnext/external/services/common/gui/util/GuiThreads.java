package qnext.external.services.common.gui.util;

import javax.swing.SwingUtilities;

/**
 * Runs work on the Swing event thread.
 */
public final class GuiThreads
{
  private GuiThreads()
  {
  }

  /** Runs now when on the event thread, else queues it there. */
  public static void runOnEdt(final Runnable task)
  {
    // On the event thread the task has run before this returns; from elsewhere it has not.
    if (SwingUtilities.isEventDispatchThread())
    {
      task.run();
    }
    else
    {
      SwingUtilities.invokeLater(task);
    }
  }
}
