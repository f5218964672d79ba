package qnext.client.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import qnext.services.DefaultHTTPApplication;

/**
 * Stand-in for the host client: the listener of the HTTP applications' raw tunnels (child
 * connections). An application registers the uid of a web session it expects a tunnel for
 * (HTTPConnect.registerIncomingConnection); the viewer connects to this port on 127.0.0.1 and sends
 * one line "QNHTTPAPPL:a:name:b"; the socket then goes to the named application's
 * processChildConnection with the uid registered for it (a or b when either is that uid, else the
 * oldest pending one). Port from the setting qnext.tunnel.port (0 picks a free one).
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
    Thread t = new Thread(ChildConnections::acceptLoop, "tunnel-listener");
    t.setDaemon(true);
    t.start();
    return true;
  }

  private static void acceptLoop()
  {
    for (;;) {
      final Socket socket;
      try {
        socket = listener.accept();
      } catch (IOException e) {
        return;
      }
      Thread t = new Thread(() -> serve(socket), "tunnel-" + socket.getPort());
      t.setDaemon(true);
      t.start();
    }
  }

  private static void serve(Socket socket)
  {
    try {
      String line = readLine(socket.getInputStream());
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
