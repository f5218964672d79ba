package qnext.services.api;

import qnext.client.ZoneHost;

/**
 * Stand-in for the host client: what the host hands a zone's server service.
 */
public class ServiceAPI extends CommonAPI
{
  public ServiceAPI(ZoneHost host, String clientName)
  {
    super(host, clientName);
  }

  public int getServerThreadID()
  {
    return ZoneHost.SERVER_THREAD;
  }

  /**
   * The thread of the server's own user, which is the server thread.
   */
  public int getClientThreadID()
  {
    return ZoneHost.SERVER_THREAD;
  }

  /**
   * The name of the user on the given thread.
   */
  public String getUser(int threadId)
  {
    return host.getUserName(threadId);
  }
}
