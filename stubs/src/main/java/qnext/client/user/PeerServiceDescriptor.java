package qnext.client.user;

/**
 * Stand-in for the host client: what the host knows of a zone instance a client joins: its name
 * and the configuration its owner saved.
 */
public class PeerServiceDescriptor
{
  private final String zoneName;
  private final String data;
  private String clientVersion;

  public PeerServiceDescriptor(String zoneName, String data)
  {
    this.zoneName = zoneName;
    this.data = data;
  }

  public String getZoneName()
  {
    return zoneName;
  }

  public String getData()
  {
    return data;
  }

  /** The version of the zone's client on the peer's side, as the host saw it installed. */
  public String getClientVersion()
  {
    return clientVersion;
  }

  public void setClientVersion(String version)
  {
    clientVersion = version;
  }
}
