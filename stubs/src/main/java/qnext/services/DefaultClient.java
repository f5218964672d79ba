package qnext.services;

import java.awt.Dimension;

import javax.swing.JPanel;

import qnext.client.implement.PeerClient;
import qnext.client.user.PeerServiceDescriptor;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;

/**
 * Stand-in for the host client: the base of a zone's client service. The host sets api, calls
 * initializeClient with the node of its thread to the server and the panel shown in its frame,
 * then parseData for what the server sends, and closeClient.
 */
public class DefaultClient implements PeerClient
{
  public ClientAPI api;

  public BroadcastNode broadcastNode;

  public JPanel component;

  public PeerServiceDescriptor descriptor;

  public boolean initializeClient(BroadcastNode node, JPanel panel, PeerServiceDescriptor descriptor)
  {
    this.broadcastNode = node;
    this.component = panel;
    this.descriptor = descriptor;
    return true;
  }

  public boolean parseData(BroadcastNode node, Object data)
  {
    return false;
  }

  /** A thread opened with ClientAPI.createThread is ready. */
  public void threadInitialized(BroadcastNode node, Object state)
  {
  }

  /** The host hands the client the search it opens the zone with (ClientAPI.getParam("search")). */
  public void initializeSearchCriteria()
  {
  }

  public void threadClosing(Object state)
  {
  }

  public void threadFailed(Object message)
  {
  }

  public void zoneActivate(boolean active)
  {
  }

  public void attachingPeerClient(PeerClient client)
  {
  }

  public void detachingPeerClient(PeerClient client)
  {
  }

  public void closeClient()
  {
  }

  public Dimension getMinimumSize()
  {
    return new Dimension(400, 300);
  }

  public String getName() { return getClass().getSimpleName(); }

  public String getIdentification() { return getClass().getName(); }

  public String getVersion() { return "1"; }
}
