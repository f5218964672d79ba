package qnext.services.api;

import qnext.client.ZoneHost;

/**
 * Stand-in for the host client: what the host hands a zone's client service.
 */
public class ClientAPI extends CommonAPI
{
  private final int threadId;

  public ClientAPI(ZoneHost host, String clientName, int threadId)
  {
    super(host, clientName);
    this.threadId = threadId;
  }

  public int getClientThreadID()
  {
    return threadId;
  }

  /**
   * A parameter the host opened the zone with (as "search", the text of a search that led to it):
   * the setting qnext.param.NAME, null when unset.
   */
  public String getParam(String name)
  {
    return System.getProperty("qnext.param." + name);
  }

  /**
   * Opens one more thread between this client and the server: the server gets threadAdded, this
   * client threadInitialized with the state.
   */
  public boolean createThread(BroadcastNode node, Object state)
  {
    return null != host && host.createThread((ZoneHost.Node) node, state);
  }
}
