package qnext.services.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Stand-in for the host client: resources of a zone's classes, read from the class path beside the
 * class.
 */
public class ResourceAPI
{
  public static URL findServiceResource(Class type, String name)
  {
    return type.getResource(name);
  }

  public static byte[] getServiceResource(Class type, String name)
  {
    try (InputStream in = type.getResourceAsStream(name)) {
      if (null == in) return null;
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] b = new byte[8192];
      for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
      return out.toByteArray();
    } catch (java.io.IOException e) {
      return null;
    }
  }

  public static ImageIcon getImageIcon(Class type, String name)
  {
    URL url = findServiceResource(type, name);
    return null == url ? null : new ImageIcon(url);
  }

  public static String readHTML(Class type, String name)
  {
    byte[] b = getServiceResource(type, name);
    return null == b ? null : new String(b, java.nio.charset.StandardCharsets.UTF_8);
  }
}
