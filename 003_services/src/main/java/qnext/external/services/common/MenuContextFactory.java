package qnext.external.services.common;

/**
 * The context of the generic dialogs and panels shared by the services (configuration dialog,
 * tabbed dialog, panel container); their skin files live with the common classes.
 */
public final class MenuContextFactory
{
  private static MenuContext instance = null;

  private MenuContextFactory()
  {
  }

  public static synchronized MenuContext getInstance()
  {
    // Created once under the class lock, and then shared by every caller.
    if (null == instance)
    {
      instance = new MenuContext() {
        public String getServiceName() { return "common"; }

        public String getDisplayName() { return "Common"; }

        public String getShortName() { return "Common"; }

        public String getDirectoryName() { return "common"; }

        public String getCacheName() { return "common"; }

        public String getProtocolPrefix() { return "PLCOMMON"; }

        // The shared dialogs use the client's own ports.
        protected int getPortOffset() { return 0; }
      };
    }
    return instance;
  }
}
