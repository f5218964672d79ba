package qnext.client.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import qnext.services.DefaultHTTPApplication;

/**
 * Stand-in for the host client: the listener of the HTTP applications' raw tunnels (child
 * connections). An application registers the uid of a web session it expects a tunnel for
 * (HTTPConnect.registerIncomingConnection); the viewer connects to this port, or to the web port
 * (front), on 127.0.0.1 and sends one line "QNHTTPAPPL:a:name:b"; the socket then goes to the
 * named application's processChildConnection with the uid registered for it (a or b when either
 * is that uid, else the oldest pending one). Port from the setting qnext.tunnel.port (0 picks a
 * free one).
 */
public final class ChildConnections
{
  private static final String HEADER = "QNHTTPAPPL:";

  /** Pending registrations: uid to its application and expiry time. */
  private static final Map<Integer, Object[]> pending = new LinkedHashMap<Integer, Object[]>();

  private static ServerSocket listener;

  private ChildConnections()
  {
  }

  /** Expects a tunnel for the uid within the timeout; starts the listener on first use. */
  public static synchronized boolean register(int uid, DefaultHTTPApplication application, long timeoutMs)
  {
    if (!start()) return false;
    pending.put(uid, new Object[] { application, System.currentTimeMillis() + timeoutMs });
    return true;
  }

  /** Port of the tunnel listener (started on first use), -1 when it cannot run. */
  public static synchronized int getPort()
  {
    return start() ? listener.getLocalPort() : -1;
  }

  private static boolean start()
  {
    if (null != listener) return true;
    try {
      listener = new ServerSocket(Integer.getInteger("qnext.tunnel.port", 0), 16, InetAddress.getByName("127.0.0.1"));
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
    Thread t = new Thread(() -> acceptLoop(listener, -1), "tunnel-listener");
    t.setDaemon(true);
    t.start();
    return true;
  }

  /**
   * Listens on the host's web port: a tunnel's line that comes to it goes to its application, as on
   * the host, and all else to the web server on webPort.
   */
  public static ServerSocket front(int port, int webPort) throws IOException
  {
    ServerSocket front = new ServerSocket(port, 16, InetAddress.getByName("127.0.0.1"));
    Thread t = new Thread(() -> acceptLoop(front, webPort), "web-listener");
    t.setDaemon(true);
    t.start();
    return front;
  }

  private static void acceptLoop(ServerSocket server, int webPort)
  {
    for (;;) {
      final Socket socket;
      try {
        socket = server.accept();
      } catch (IOException e) {
        return;
      }
      Thread t = new Thread(() -> serve(socket, webPort), "tunnel-" + socket.getPort());
      t.setDaemon(true);
      t.start();
    }
  }

  /**
   * A tunnel's line goes to its application; on the web port (webPort not -1) all else goes to the
   * web server.
   */
  private static void serve(Socket socket, int webPort)
  {
    try {
      InputStream in = socket.getInputStream();
      byte[] head = -1 == webPort ? new byte[0] : in.readNBytes(HEADER.length());
      if (-1 != webPort && !HEADER.equals(new String(head, StandardCharsets.ISO_8859_1))) {
        Socket web = new Socket(InetAddress.getByName("127.0.0.1"), webPort);
        web.getOutputStream().write(head);
        pipe(web.getInputStream(), socket, web);
        pipe(in, web, socket);
        return;
      }
      String line = readLine(new SequenceInputStream(new ByteArrayInputStream(head), in));
      String[] f = null == line || !line.startsWith(HEADER) ? null : line.substring(HEADER.length()).split(":");
      Object[] target = null;
      int uid = 0;
      if (null != f && f.length == 3) {
        synchronized (ChildConnections.class) {
          uid = pick(f[1], f[0], f[2]);
          target = pending.remove(uid);
        }
      }
      if (null == target) {
        socket.close();
        return;
      }
      DefaultHTTPApplication application = (DefaultHTTPApplication) target[0];
      application.processChildConnection(new HTTPConnect(uid), uid, socket);
    } catch (Throwable e) {
      e.printStackTrace();
      try {
        socket.close();
      } catch (IOException ignored) {
        // already closed
      }
    }
  }

  /** Copies from to the socket to, on a thread of its own, then closes both sockets. */
  private static void pipe(InputStream from, Socket to, Socket other)
  {
    Thread t = new Thread(() -> {
      try {
        from.transferTo(to.getOutputStream());
      } catch (IOException e) {
        // a socket closed
      }
      try {
        to.close();
        other.close();
      } catch (IOException ignored) {
        // already closed
      }
    }, "web-" + other.getPort());
    t.setDaemon(true);
    t.start();
  }

  /** The registered, unexpired uid for the application named: a, b, or the oldest. */
  private static int pick(String name, String a, String b)
  {
    long now = System.currentTimeMillis();
    for (Iterator<Map.Entry<Integer, Object[]>> it = pending.entrySet().iterator(); it.hasNext();) {
      if ((Long) it.next().getValue()[1] < now) it.remove();
    }
    for (String s : new String[] { a, b }) {
      try {
        Object[] t = pending.get(Integer.valueOf(s.trim()));
        if (null != t && name.equals(((DefaultHTTPApplication) t[0]).getIdentification())) return Integer.parseInt(s.trim());
      } catch (NumberFormatException e) {
        // not a uid
      }
    }
    for (Map.Entry<Integer, Object[]> e : pending.entrySet()) {
      if (name.equals(((DefaultHTTPApplication) e.getValue()[0]).getIdentification())) return e.getKey();
    }
    return 0;
  }

  private static String readLine(InputStream in) throws IOException
  {
    StringBuilder sb = new StringBuilder();
    for (int c; (c = in.read()) != '\n';) {
      if (c < 0 || sb.length() > 256) return null;
      sb.append((char) c);
    }
    return sb.toString();
  }
}
