package qnext.services.api;

import qnext.client.ZoneHost;

/**
 * Stand-in for the host client: what the host hands a server or client service.
 */
public class CommonAPI extends BaseAPI
{
  public CommonAPI(ZoneHost host, String clientName)
  {
    super(host, clientName);
  }

  public String getZoneName()
  {
    return null == host ? "zone" : host.getZoneName();
  }

  /**
   * The thread id of the node: each client of a zone has its own.
   */
  public int getActiveThreadID(BroadcastNode node)
  {
    return null == node ? -1 : ((ZoneHost.Node) node).getThreadID();
  }
}
