package qnext.external.services.common;

/**
 * Identity of a service and the prefixes from which its skin frame names, skin keys and resource
 * paths are built.
 */
public abstract class MenuContext
{
  /** Indexes of getAttribute. */
  public static final int ATTR_SERVICE_NAME = 0;
  public static final int ATTR_SHORT_NAME = 1;
  public static final int ATTR_DIRECTORY_NAME = 2;
  public static final int ATTR_CACHE_NAME = 3;
  public static final int ATTR_PROTOCOL_PREFIX = 4;
  public static final int ATTR_DISPLAY_NAME = 5;

  protected MenuContext()
  {
  }

  public abstract String getServiceName();

  public abstract String getDisplayName();

  public abstract String getShortName();

  public abstract String getDirectoryName();

  public abstract String getCacheName();

  /** Prefix of the service's skin frames, e.g. PLHTTPMYPC. */
  public abstract String getProtocolPrefix();

  /** Offset of the service's ports from the client's. */
  protected abstract int getPortOffset();

  /** Frame names of the service's own dialogs: the protocol prefix. */
  public String getLongPrefix()
  {
    return getProtocolPrefix();
  }

  /** Frame names of configuration pages: the protocol prefix and "CFG". */
  public String getMediumPrefix()
  {
    // With the prefix "PLCOMMON" this gives "PLCOMMONCFG".
    return getProtocolPrefix() + "CFG";
  }

  /** Frame names of small parts: the short name. */
  public String getBytePrefix()
  {
    // The byte prefix and the key root both use the short name.
    return getShortName();
  }

  /** Root of the service's skin property keys. */
  public String getKeyRoot()
  {
    return getShortName();
  }

  /** Resource folder of the service's skin files. */
  public String getPath()
  {
    // Directory "common" gives "qnext/external/services/common/"; the trailing slash lets file
    // names be appended directly.
    return "qnext/external/services/" + getDirectoryName() + "/";
  }

  /** One of the names above by its ATTR_ index; null for an unknown index. */
  public String getAttribute(final int index)
  {
    // The ATTR_ constants are the case labels here, so changing one changes which name that index
    // returns.
    switch (index)
    {
      case ATTR_SERVICE_NAME:
        return getServiceName();
      case ATTR_SHORT_NAME:
        return getShortName();
      case ATTR_DIRECTORY_NAME:
        return getDirectoryName();
      case ATTR_CACHE_NAME:
        return getCacheName();
      case ATTR_PROTOCOL_PREFIX:
        return getProtocolPrefix();
      case ATTR_DISPLAY_NAME:
        return getDisplayName();
      default:
        return null;
    }
  }

  public String getIdentification()
  {
    return getServiceName();
  }

  public String getVersion()
  {
    // The same for every service; subclasses do not supply it.
    return "1.0";
  }
}
