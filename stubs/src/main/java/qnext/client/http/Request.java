/*
 * Builds a request from a JDK HttpExchange by reading the whole body into memory in the
 * constructor, so every getter afterwards only reads stored fields. Header names are lower-cased
 * and keep the first value, and decoded query pairs are copied into the parameters. A URL-encoded
 * body adds its pairs to the parameters. A multipart body is split on its boundary: text fields
 * become parameters, and file fields become Part objects whose file name is also stored as the
 * parameter. The port comes from ZoneHost.getWebPort() rather than from the exchange.
 */
package qnext.client.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the host client: a web request, read whole from the JDK's HTTP server: its path,
 * headers, query, form parameters and uploaded parts.
 */
public class Request
{
  private final String method;
  private final String path;
  private final Map<String, String> headers = new LinkedHashMap<String, String>();
  private final Map<String, String> query = new LinkedHashMap<String, String>();
  private final Map<String, String> params = new LinkedHashMap<String, String>();
  private final List<Part> parts = new ArrayList<Part>();
  private byte[] body = new byte[0];
  private String host = "";
  private int port;

  public Request(HttpExchange exchange) throws java.io.IOException
  {
    method = exchange.getRequestMethod();
    host = exchange.getRemoteAddress().getAddress().getHostAddress();
    port = qnext.client.ZoneHost.getWebPort();
    path = exchange.getRequestURI().getRawPath();
    for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
      headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
    }
    parse(exchange.getRequestURI().getRawQuery(), query);
    params.putAll(query);
    InputStream in = exchange.getRequestBody();
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    byte[] b = new byte[8192];
    for (int n; (n = in.read(b)) > 0;) buf.write(b, 0, n);
    body = buf.toByteArray();
    String type = getHeader("Content-Type");
    if (null != type && type.startsWith("application/x-www-form-urlencoded")) {
      parse(new String(body, "ISO-8859-1"), params);
    } else if (null != type && type.startsWith("multipart/form-data")) {
      parseMultipart(type.substring(type.indexOf("boundary=") + 9));
    }
  }

  private static void parse(String text, Map<String, String> into)
  {
    if (null == text) return;
    for (String pair : text.split("&")) {
      if (pair.length() == 0) continue;
      int eq = pair.indexOf('=');
      try {
        into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      } catch (Exception e) {
        // skip a malformed pair
      }
    }
  }

  private void parseMultipart(String boundary) throws java.io.IOException
  {
    String all = new String(body, "ISO-8859-1");
    String sep = "--" + boundary;
    int pos = all.indexOf(sep);
    while (pos >= 0) {
      int headStart = pos + sep.length() + 2;
      int headEnd = all.indexOf("\r\n\r\n", headStart);
      int next = all.indexOf("\r\n" + sep, headStart);
      if (headEnd < 0 || next < 0) break;
      String head = all.substring(headStart, headEnd);
      String name = attribute(head, "name=\"");
      String file = attribute(head, "filename=\"");
      int start = headEnd + 4;
      if (null == file) {
        params.put(name, new String(body, start, next - start, "UTF-8"));
      } else {
        int ct = head.toLowerCase().indexOf("content-type:");
        String ctype = ct < 0 ? "application/octet-stream" : head.substring(ct + 13).split("\r\n")[0].trim();
        Part part = new Part(name, file, ctype, body, start, next - start);
        parts.add(part);
        params.put(name, file);
      }
      pos = next + 2;
    }
  }

  private static String attribute(String head, String key)
  {
    int i = head.indexOf(key);
    return i < 0 ? null : head.substring(i + key.length(), head.indexOf('"', i + key.length()));
  }

  public String getMethod() { return method; }

  /** Address of the machine the request came from. */
  public String getHost() { return host; }

  /** Port of this machine the request came in on. */
  public int getPort() { return port; }

  public String getPath() { return path; }

  public byte[] getBody() { return body; }
  /** The charset named in the Content-Type header, or null. */
  public String getEncoding()
  {
    String type = getHeader("Content-Type");
    int at = null == type ? -1 : type.toLowerCase().indexOf("charset=");
    return at < 0 ? null : type.substring(at + 8).split(";")[0].trim();
  }
  public boolean isMultipart()
  {
    String type = getHeader("Content-Type");
    return null != type && type.startsWith("multipart/");
  }
  /** A body that is neither a form nor multipart. */
  public boolean isBinaryQuery()
  {
    String type = getHeader("Content-Type");
    return body.length > 0 && !isMultipart() && !(null != type && type.startsWith("application/x-www-form-urlencoded"));
  }
  public byte[] getBinaryQuery() { return body; }

  public List<Part> getParts() { return parts; }

  public String getHeader(String key) { return headers.get(key.toLowerCase()); }

  /** Sets a header of the request (the host reads Connection to keep the link open). */
  public void putHeader(String key, String value) { headers.put(key.toLowerCase(), value); }

  public int countHeaders() { return headers.size(); }

  public String getHeaderKey(int index) { return key(headers, index); }

  public String getQuery(String key) { return query.get(key); }

  public int countQuery() { return query.size(); }

  public String getQueryKey(int index) { return key(query, index); }

  public String getParam(String key) { return params.get(key); }

  public int countParams() { return params.size(); }

  public String getParamKey(int index) { return key(params, index); }

  private static String key(Map<String, String> map, int index)
  {
    return new ArrayList<String>(map.keySet()).get(index);
  }
}
