package qnext.services;

import java.net.Socket;

import javax.swing.Icon;

import qnext.client.http.HTTPConnect;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ServiceAPI;

/**
 * Stand-in for the host client: the base of a zone's server service. The host sets the fields,
 * calls initializeService, then threadAdded, parseData and threadRemoved for each client thread,
 * the web calls for requests on the loopback port, and closeService.
 */
public class DefaultServer implements qnext.client.implement.PeerService
{
  public ServiceAPI api;

  /** The zone's configuration, as the configuration service saved it. */
  public String configurationData = "";

  /** The server part of the configuration. */
  public String serverData = "";

  /** The client threads joined to the server. */
  public final ThreadManager threadManager = new ThreadManager();

  /** Counts the client threads that threadAdded and threadRemoved report. */
  public static class ThreadManager
  {
    private int active;

    public synchronized int getActiveThreadCount()
    {
      return active;
    }

    synchronized void change(int delta)
    {
      active += delta;
    }
  }

  public boolean initializeService(String zoneId, String accessKey)
  {
    return true;
  }

  public boolean parseData(BroadcastNode node, Object data)
  {
    return false;
  }

  public void threadAdded(BroadcastNode node, int threadId)
  {
    threadManager.change(1);
  }

  public void threadRemoved(BroadcastNode node, int threadId)
  {
    threadManager.change(-1);
  }

  /** The zone is being deleted: its stored data goes. */
  public void deleteService()
  {
  }

  public void closeService()
  {
  }

  /** 1 when the zone serves web pages. */
  public int getSupportLevel()
  {
    return 0;
  }

  public boolean processGet(HTTPConnect connect)
  {
    return false;
  }

  public boolean processPost(HTTPConnect connect)
  {
    return false;
  }

  public boolean processResourceRequest(HTTPConnect connect)
  {
    return false;
  }

  public boolean sendingResource(HTTPConnect connect, String file)
  {
    return true;
  }

  public void processChildConnection(HTTPConnect connect, int id, Socket socket)
  {
  }

  public String getContentSearchData()
  {
    return null;
  }

  public String getName() { return getClass().getSimpleName(); }

  public String getIdentification() { return getClass().getName(); }

  public String getVersion() { return "1"; }

  public Icon getContactIcon() { return null; }
}
