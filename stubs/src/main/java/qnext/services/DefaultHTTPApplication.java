package qnext.services;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.Socket;

import javax.swing.JComponent;

import qnext.client.http.HTTPConnect;
import qnext.services.api.HTTPAPI;

/**
 * Stand-in for the host client: the base of an HTTP application. The host sets api, calls
 * initialize with the stored configuration and createMenu, checks web logins with
 * serverAuthenticationRequest, routes requests to processGet/processPost, hands tunnel sockets to
 * processChildConnection, and calls close, storing getConfigurationData.
 */
public class DefaultHTTPApplication implements ActionListener
{
  public HTTPAPI api;

  public void initialize(String configurationData)
  {
  }

  public void createMenu(JComponent menu)
  {
  }

  public void actionPerformed(ActionEvent event)
  {
  }

  /** A session uid for a valid login, else a negative error code. */
  public long serverAuthenticationRequest(String user, String password)
  {
    return -1;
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

  public boolean processValidationFailure(HTTPConnect connect)
  {
    return false;
  }

  public void processChildConnection(HTTPConnect connect, int client, Socket socket)
  {
  }

  public boolean isActive() { return true; }

  public boolean isPublic() { return false; }

  public void close()
  {
  }

  public String getConfigurationData() { return null; }

  public String getName() { return getClass().getSimpleName(); }

  public String getIdentification() { return getClass().getName(); }

  public String getVersion() { return "1"; }
}
