package qnext.services.api;

import qnext.client.ZoneHost;

/**
 * Stand-in for the host client: what the host hands an HTTP application.
 */
public class HTTPAPI extends BaseAPI
{
  public HTTPAPI(ZoneHost host, String clientName)
  {
    super(host, clientName);
  }

  /** The zone the application belongs to. */
  public String getZoneName()
  {
    return null == host ? "zone" : host.getZoneName();
  }
}
