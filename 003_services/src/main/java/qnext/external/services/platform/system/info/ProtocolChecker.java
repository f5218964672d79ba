package qnext.external.services.platform.system.info;

import java.io.File;
import java.net.URL;

/**
 * Facts about the running platform: operating system, data directory, line separator and the URL
 * protocols the desktop can open.
 */
public final class ProtocolChecker
{
  /** Line separator of this platform. */
  public static final String LINE_SEPARATOR = System.getProperty("line.separator");

  /** Platform codes returned by getPlatform. */
  public static final int PLATFORM_WINDOWS = 1;
  public static final int PLATFORM_MAC = 2;
  public static final int PLATFORM_OTHER = 3;

  private ProtocolChecker()
  {
  }

  /** 1 on Windows, 2 on Mac OS, 3 elsewhere. */
  public static int getPlatform()
  {
    // When os.name is unset, the empty default gives PLATFORM_OTHER. Lower case lets "Windows" and
    // "Mac OS X" match.
    final String os = System.getProperty("os.name", "").toLowerCase();
    if (os.startsWith("windows"))
    {
      return PLATFORM_WINDOWS;
    }
    return os.startsWith("mac") ? PLATFORM_MAC : PLATFORM_OTHER;
  }

  /** Folder of the client's data files and native libraries (property qnext.data.dir). */
  public static String getDataDirectory()
  {
    // The property wins. Otherwise .qnext in the user's home is used, for example /home/u/.qnext.
    return System.getProperty("qnext.data.dir",
        new File(System.getProperty("user.home"), ".qnext").getAbsolutePath());
  }

  /** True for the protocols a browser or the desktop opens: http, https, ftp, mailto and file. */
  public static boolean isSupported(final URL url)
  {
    if (null == url)
    {
      return false;
    }
    // Lower case lets "HTTP" match too; a null url was already answered false.
    final String protocol = url.getProtocol().toLowerCase();
    return "http".equals(protocol) || "https".equals(protocol) || "ftp".equals(protocol)
        || "mailto".equals(protocol) || "file".equals(protocol);
  }
}
