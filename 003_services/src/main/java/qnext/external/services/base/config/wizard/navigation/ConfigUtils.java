package qnext.external.services.base.config.wizard.navigation;

import java.awt.Container;
import java.awt.Window;

import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.configuration.ConfigurationSection;
import qnext.external.services.common.logging.AppLogger;

/**
 * Lifecycle helpers of configuration pages and skin parts.
 */
public final class ConfigUtils
{
  /**
   * Read and written only under the class lock in init.
   */
  private static boolean initialized = false;

  private ConfigUtils()
  {
  }

  /** Makes sure the Swing toolkit is up before the first page is made. */
  public static synchronized void init()
  {
    if (false == initialized)
    {
      // The flag is set before the toolkit call, so a failing call is not tried again.
      initialized = true;
      // The result is not needed; the call only loads the AWT toolkit.
      java.awt.Toolkit.getDefaultToolkit();
    }
  }

  /** Builds each page of the list that is not built yet; a failing page is logged and skipped. */
  public static void loadAll(Object[] sections)
  {
    for (int i = 0; i < sections.length; i++)
    {
      // Other objects are skipped, and one failing page does not stop the rest.
      if (sections[i] instanceof ConfigurationSection)
      {
        try
        {
          ((ConfigurationSection) sections[i]).load();
        }
        catch (Exception e)
        {
          AppLogger.logException(e, AppLogger.LogLevel.ERROR);
        }
      }
    }
  }

  /** Releases skin parts: windows are disposed, containers emptied. */
  public static void releaseAll(final Object[] parts)
  {
    Runnable release = new Runnable() {
      public void run()
      {
        for (int i = 0; i < parts.length; i++)
        {
          // A Window is also a Container, so this check must come first or windows would be
          // emptied instead of disposed.
          if (parts[i] instanceof Window)
          {
            ((Window) parts[i]).dispose();
          }
          else if (parts[i] instanceof Container)
          {
            ((Container) parts[i]).removeAll();
          }
        }
      }
    };
    // Swing components are touched only on the event dispatch thread. From any other thread the
    // release is queued and has not run yet when this method returns.
    if (SwingUtilities.isEventDispatchThread())
    {
      release.run();
    }
    else
    {
      SwingUtilities.invokeLater(release);
    }
  }
}
