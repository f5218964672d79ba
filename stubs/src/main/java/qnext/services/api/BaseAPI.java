package qnext.services.api;

import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URI;
import java.util.Hashtable;
import java.util.Map;

import com.qnext.skin.SkinPopupMenu;

import qnext.client.ZoneHost;
import qnext.client.implement.PeerNodeAPI;
import qnext.client.user.PeerServiceDescriptor;
import qnext.services.emoticon.EmoticonManager;

/**
 * Stand-in for the host client: what the host hands every zone (skin, resources, the user's
 * account folder, instance data and the web address).
 */
public class BaseAPI
{
  /** The skin engine. */
  public SkinAPI skin = new SkinAPI();

  /** Resource look-ups. */
  public ResourceAPI resource = new ResourceAPI();

  /** The zone this API belongs to, or null. */
  protected final ZoneHost host;

  /** The local user's name. */
  protected final String clientName;

  private static final Map<String, String> instanceData = new Hashtable<String, String>();

  public BaseAPI(ZoneHost host, String clientName)
  {
    this.host = host;
    this.clientName = clientName;
  }

  public String getClientName()
  {
    return clientName;
  }

  /**
   * The user's account folder: setting qnext.account, by default ~/.qnext/account.
   */
  public String getAccountPath()
  {
    File dir = new File(System.getProperty("qnext.account",
        System.getProperty("user.home") + File.separator + ".qnext" + File.separator + "account"));
    dir.mkdirs();
    return dir.getAbsolutePath();
  }

  /**
   * The folder of the zone's files, ending with a separator: services/<zone>/ where the class path
   * holds it (the host installs a zone's files so under its working folder), else the working folder.
   */
  public String getBasePath()
  {
    java.net.URL dir = null == host ? null : BaseAPI.class.getClassLoader().getResource("services/" + host.getZoneName() + "/");
    try {
      if (null != dir && "file".equals(dir.getProtocol())) return new File(dir.toURI()).getPath() + File.separator;
    } catch (java.net.URISyntaxException e) {
      // not a folder: the working folder
    }
    return System.getProperty("user.dir") + File.separator;
  }

  /** Opens the folder in the desktop's file manager. */
  public boolean exploreDirectory(String path)
  {
    System.out.println("Explore: " + path);
    try {
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
        Desktop.getDesktop().open(new java.io.File(path));
      }
      return new java.io.File(path).isDirectory();
    } catch (Exception e) {
      return false;
    }
  }

  public boolean activateBrowser(String url)
  {
    System.out.println("Browser: " + url);
    try {
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        Desktop.getDesktop().browse(new URI(url));
      }
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public EmoticonManager getEmoticonManager()
  {
    return EmoticonManager.getInstance();
  }

  /** A client's data for the zone it joins (its cookie); the host keeps it between runs in <account>/<zone>.<client>.cookie.xml. */
  public String getInstanceData(PeerServiceDescriptor descriptor)
  {
    File kept = new File(getAccountPath(), descriptor.getZoneName() + "." + clientName + ".cookie.xml");
    try {
      return kept.isFile() ? new String(java.nio.file.Files.readAllBytes(kept.toPath()), "UTF-8") : null;
    } catch (java.io.IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  public String getInstanceData(String key)
  {
    return instanceData.get(key);
  }

  public void setInstanceData(PeerServiceDescriptor descriptor, String data)
  {
    File kept = new File(getAccountPath(), descriptor.getZoneName() + "." + clientName + ".cookie.xml");
    try {
      if (null == data) kept.delete(); else java.nio.file.Files.write(kept.toPath(), data.getBytes("UTF-8"));
    } catch (java.io.IOException e) {
      e.printStackTrace();
    }
  }

  public void setInstanceData(String key, String data, boolean shared)
  {
    if (null == data) instanceData.remove(key); else instanceData.put(key, data);
  }

  public String getPeerToolTip(int uid)
  {
    return null == host ? null : host.getUserName(uid);
  }

  /**
   * The web address of this machine's pages: setting qnext.http.port, on 127.0.0.1.
   */
  public String getURL(String key)
  {
    return ZoneHost.getWebBase();
  }

  public void performContactPopup(int uid, MouseEvent event)
  {
    performContactPopup(null, uid, event);
  }

  public void performContactPopup(SkinPopupMenu popup, int uid, MouseEvent event)
  {
    if (null != popup && null != event) {
      popup.show(event.getComponent(), event.getX(), event.getY());
    }
  }

  /**
   * The peer-node services by name ("File Transfer").
   */
  public PeerNodeAPI accessPeerNodeAPI(String name)
  {
    return ZoneHost.getPeerNodeAPI(name);
  }

  private static final Map<String, java.awt.event.ActionListener> windowControls =
      new Hashtable<String, java.awt.event.ActionListener>();

  /**
   * Registers the listener of a window's controls (minimize, maximize) under the window's title;
   * the host sends it the control events.
   */
  public void registerWindowControls(String title, java.awt.event.ActionListener listener, boolean minimize,
      boolean maximize)
  {
    windowControls.put(null == title ? "" : title, listener);
  }
}
