package qnext.client.http;

import java.io.IOException;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;

import qnext.services.DefaultHTTPApplication;

/**
 * Stand-in for the host client: the web login of the HTTP applications. A form posted to /login
 * with app (the application's identification), user and password is checked by the application's
 * serverAuthenticationRequest; a session uid leads (303) to /app/?session=uid, an error code to
 * /login?app=..&error=code. GET /login shows the form.
 */
public final class WebLogin
{
  private WebLogin()
  {
  }

  /** True when the request was the login's. */
  public static boolean handle(HttpExchange exchange, HTTPConnect connect, List<Object> targets) throws IOException
  {
    if (!"/login".equals(connect.request.getPath())) return false;
    Request r = connect.request;
    String app = null == r.getParam("app") ? "" : r.getParam("app");
    if ("POST".equals(r.getMethod())) {
      for (Object t : targets) {
        if (t instanceof DefaultHTTPApplication && app.equals(((DefaultHTTPApplication) t).getIdentification())) {
          long uid = ((DefaultHTTPApplication) t).serverAuthenticationRequest(r.getParam("user"), r.getParam("password"));
          String to = uid > 0 ? "/" + app + "/?session=" + uid : "/login?app=" + app + "&error=" + (-uid);
          connect.response.addHeader("Location", to);
          connect.response.commit("HTTP/1.1 303 See Other", false);
          return true;
        }
      }
      connect.response.commit("HTTP/1.1 404 Not Found", false);
      return true;
    }
    String error = null == r.getParam("error") ? "" : "<p>Login failed: " + r.getParam("error") + "</p>";
    connect.response.out("<html><body>" + error + "<form method=\"post\" action=\"/login\">"
        + "<input type=\"hidden\" name=\"app\" value=\"" + app.replace("\"", "") + "\">"
        + "User <input name=\"user\"> Password <input type=\"password\" name=\"password\">"
        + " <input type=\"submit\" value=\"Log in\"></form></body></html>");
    connect.response.addHeader("Content-Type", "text/html");
    connect.response.commit("HTTP/1.1 200 OK", false);
    return true;
  }
}
