package qnext.services.api;

import java.util.Hashtable;
import java.util.Map;

import qnext.client.ZoneHost;
import qnext.client.implement.LiveZonePanel;

/**
 * Stand-in for the host client: what the host hands a live-zone extension: opening, listing and
 * closing its instances, and its stored configuration.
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

  public void activate(LiveZonePanel panel)
  {
    if (null != panel.frame) panel.frame.toFront();
  }

  public void close(LiveZonePanel panel)
  {
    panel.close();
  }

  public void remove(LiveZonePanel panel)
  {
    host.removeLiveInstance(panel);
  }

  public String getConfiguration(String id)
  {
    return configurations.get(id);
  }

  public void setConfiguration(String id, String configuration)
  {
    if (null == configuration) configurations.remove(id); else configurations.put(id, configuration);
  }
}
