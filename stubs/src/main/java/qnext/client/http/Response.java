package qnext.client.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the host client: a web response. Headers are added, the body is written with out or
 * send, and commit sends it with its status line.
 */
public class Response
{
  private final HttpExchange exchange;
  private final ByteArrayOutputStream body = new ByteArrayOutputStream();
  private boolean committed;
  private OutputStream stream;

  public Response(HttpExchange exchange)
  {
    this.exchange = exchange;
  }

  public void addHeader(String key, String value)
  {
    exchange.getResponseHeaders().add(key, value);
  }

  public void out(String text)
  {
    body.write(text.getBytes(StandardCharsets.UTF_8), 0, text.getBytes(StandardCharsets.UTF_8).length);
  }

  public void out(StringBuffer text)
  {
    out(text.toString());
  }

  /**
   * Sends the body written so far with the status of the line ("HTTP/1.1 200 OK").
   */
  public boolean commit(String statusLine, boolean keepAlive)
  {
    String[] words = statusLine.trim().split(" ");
    return finish(Integer.parseInt(words[1]), body.toByteArray());
  }

  public boolean commit(boolean keepAlive)
  {
    return commit("HTTP/1.1 200 OK", keepAlive);
  }

  public boolean send(byte[] data)
  {
    if (null != stream) {
      try {
        stream.write(data);
        stream.flush();
        return true;
      } catch (IOException e) {
        return false;
      }
    }
    return finish(200, null == data ? body.toByteArray() : data);
  }

  /**
   * Sends data (or what was written, when null) as the given type, last modified at time.
   */
  public boolean send(byte[] data, String mimeType, long time, boolean cache)
  {
    if (null != mimeType) addHeader("Content-Type", mimeType);
    if (time > 0) {
      SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
      f.setTimeZone(TimeZone.getTimeZone("GMT"));
      addHeader("Last-Modified", f.format(new Date(time)));
    }
    if (!cache) addHeader("Cache-Control", "no-cache");
    if (null == data && 0 == body.size()) return startStream();
    return send(data);
  }

  /**
   * Sends the headers alone: the body follows in send(data) calls and ends when the exchange is
   * closed (HTTPConnect.closeSession). A Content-Length header fixes its length, else it is chunked.
   */
  private synchronized boolean startStream()
  {
    if (committed) return false;
    committed = true;
    String length = exchange.getResponseHeaders().getFirst("Content-Length");
    exchange.getResponseHeaders().remove("Content-Length");
    exchange.getResponseHeaders().remove("Transfer-Encoding");
    try {
      exchange.sendResponseHeaders(200, null == length ? 0 : Long.parseLong(length));
      stream = exchange.getResponseBody();
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  public boolean isCommitted()
  {
    return committed;
  }

  private synchronized boolean finish(int status, byte[] data)
  {
    if (committed) return false;
    committed = true;
    try {
      boolean empty = status == 304 || status == 204 || data.length == 0;
      exchange.sendResponseHeaders(status, empty ? -1 : data.length);
      if (!empty) {
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
      }
      exchange.close();
      return true;
    } catch (IOException e) {
      return false;
    }
  }
}
