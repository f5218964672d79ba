package qnext.services.api;

import java.util.Hashtable;
import java.util.Map;

import qnext.client.ZoneHost;
import qnext.client.implement.LiveZonePanel;

/**
 * Stand-in for the host client: what the host hands a live-zone extension: opening, listing and
 * closing its instances, and its stored configuration, kept between runs in the account folder.
 */
public class LiveExtensionAPI extends ClientAPI
{
  private static final Map<String, String> configurations = new Hashtable<String, String>();

  public LiveExtensionAPI(ZoneHost host, String clientName, int threadId)
  {
    super(host, clientName, threadId);
  }

  /** Opens a new instance of the extension in its own window. */
  public LiveZonePanel create(String id, Hashtable properties)
  {
    return host.openLiveInstance(id, properties);
  }

  public LiveZonePanel[] getInstances(String id)
  {
    return host.getLiveInstances(id);
  }

  /** Brings the instance's window to the front and focuses it (toFront alone may only raise it). */
  public void activate(LiveZonePanel panel)
  {
    if (null == panel.frame) return;
    panel.frame.toFront();
    panel.frame.requestFocus();
  }

  public void close(LiveZonePanel panel)
  {
    panel.close();
  }

  public void remove(LiveZonePanel panel)
  {
    host.removeLiveInstance(panel);
  }

  /** The configuration of the extension; the host keeps it between runs in <account>/<id>.live.xml. */
  public String getConfiguration(String id)
  {
    java.io.File kept = new java.io.File(getAccountPath(), id + ".live.xml");
    if (!configurations.containsKey(id) && kept.isFile()) {
      try {
        configurations.put(id, new String(java.nio.file.Files.readAllBytes(kept.toPath()), "UTF-8"));
      } catch (java.io.IOException e) {
        e.printStackTrace();
      }
    }
    return configurations.get(id);
  }

  public void setConfiguration(String id, String configuration)
  {
    if (null == configuration) configurations.remove(id); else configurations.put(id, configuration);
    try {
      java.io.File kept = new java.io.File(getAccountPath(), id + ".live.xml");
      if (null == configuration) kept.delete(); else java.nio.file.Files.write(kept.toPath(), configuration.getBytes("UTF-8"));
    } catch (java.io.IOException e) {
      e.printStackTrace();
    }
  }
}
