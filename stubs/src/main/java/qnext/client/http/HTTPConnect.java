package qnext.client.http;

import java.io.IOException;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the host client: one web request and its response, with the session it belongs to.
 */
public class HTTPConnect
{
  public final Request request;

  public final Response response;

  private final HttpExchange exchange;

  private final int sessionId;

  /** The HTTP application handling the request, set by the host before it hands the request on. */
  public qnext.services.DefaultHTTPApplication application;

  public HTTPConnect(HttpExchange exchange, int sessionId) throws IOException
  {
    this.exchange = exchange;
    this.sessionId = sessionId;
    this.request = new Request(exchange);
    this.response = new Response(exchange);
  }

  /** A child connection (tunnel) of the web session; it has no request of its own. */
  public HTTPConnect(int sessionId)
  {
    this.exchange = null;
    this.sessionId = sessionId;
    this.request = null;
    this.response = null;
  }

  public String getResource()
  {
    return request.getPath();
  }

  /** The web session of the request: its "session" query value, else the one it was made with. */
  public int getSessionID()
  {
    String s = null == request ? null : request.getQuery("session");
    return null == s ? sessionId : Integer.parseInt(s.trim());
  }

  /**
   * Expects a tunnel (child connection) of the current HTTP application for the uid within the
   * timeout; false when none can be taken.
   */
  public boolean registerIncomingConnection(int uid, int timeoutMs)
  {
    return null != application && ChildConnections.register(uid, application, timeoutMs);
  }

  public int getSourceUID()
  {
    return sessionId;
  }

  public int getDestinationUID()
  {
    return qnext.client.ZoneHost.SERVER_THREAD;
  }

  /** The ports this machine's web server listens on. */
  public int[] getListenerPorts()
  {
    return ChildConnections.getPort() < 0 ? new int[] { qnext.client.ZoneHost.getWebPort() }
        : new int[] { qnext.client.ZoneHost.getWebPort(), ChildConnections.getPort() };
  }

  public void closeSession()
  {
    if (null == exchange) return;
    if (!response.isCommitted()) response.commit("HTTP/1.1 204 No Content", false);
    exchange.close();
  }
}
