package qnext.client.natives;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;

/**
 * Stand-in for the host machine's native MyPC screen server (the Windows library QnextMyPCServerDll).
 * The small C library libQnextMyPCServerDll (stubs/src/main/c/mypcserver.c, built with gcc by the
 * build) binds the natives of KMyPCNativeServer, KMyPCNativeOptionPane and KMyPCNativeSocket and
 * forwards each call here. It keeps the server's state and properties, lists two windows as the
 * running applications, raises the native events (31 client connected, 32 client left, 33 shared
 * window closed, 34 server state) on the registered listeners, and speaks the viewer protocol over
 * each client socket (through the socket's read/write/flush callbacks, as the library does): a
 * 640x480 desktop of solid-colour windows and a pointer, taking mouse, keys, clipboard and the
 * workstation id when the client has full control.
 */
public final class MyPCScreenServer
{
  public static final String VERSION = "03.00.003.0244";

  public static final int WIDTH = 640;
  public static final int HEIGHT = 480;

  /** Windows shown as running applications: id, title, executable, bounds, colour. */
  private static final Object[][] WINDOWS = {
    { 0x101, "Notepad - notes.txt", "C:\\Windows\\notepad.exe", new int[] { 40, 40, 300, 200 }, 0xC04040 },
    { 0x102, "Calculator", "C:\\Windows\\calc.exe", new int[] { 360, 120, 220, 260 }, 0x40A040 } };

  private static final Object lock = new Object();
  private static boolean started = false;
  private static final Map<Integer, Integer> properties = new LinkedHashMap<Integer, Integer>();
  private static final Map<Integer, String> strings = new LinkedHashMap<Integer, String>();
  private static final Map<Integer, Object> listeners = new LinkedHashMap<Integer, Object>();
  private static final Map<Integer, Client> clients = new LinkedHashMap<Integer, Client>();

  /** What the clients sent, for whoever watches the server (tests, the hand run's log). */
  public static volatile String lastClipboard;
  public static volatile long lastWorkstationId;
  public static volatile int lastKeyCode;
  public static volatile int pointerX;
  public static volatile int pointerY;
  public static volatile int lastBitsPerPixel;

  private MyPCScreenServer()
  {
  }

  // ---- natives of KMyPCNativeServer ----

  public static int startServer()
  {
    synchronized (lock) {
      started = true;
    }
    fire(34, "<ServerState><State>51</State></ServerState>");
    return 0;
  }

  public static void stopServer()
  {
    killClients(-1);
    synchronized (lock) {
      started = false;
    }
    fire(34, "<ServerState><State>52</State></ServerState>");
  }

  public static boolean isServerStarted()
  {
    synchronized (lock) {
      return started;
    }
  }

  public static int getProperty(int id)
  {
    synchronized (lock) {
      Integer v = properties.get(id);
      return null == v ? 0 : v;
    }
  }

  public static int setProperty(int id, int value)
  {
    if (id < 1 || id > 5) return 3;
    synchronized (lock) {
      properties.put(id, value);
    }
    return 0;
  }

  /** Ends the client of the connection uid, or all clients for -1. */
  public static void killClients(int uid)
  {
    List<Client> ended = new ArrayList<Client>();
    synchronized (lock) {
      for (Client c : clients.values()) {
        if (-1 == uid || c.uid == uid) ended.add(c);
      }
    }
    for (Client c : ended) c.end();
  }

  /**
   * 11 cache folder (must be writable), 12 end the clients of an account name, 13 a client's
   * permissions, 14 the version of the service (must be this server's).
   */
  public static int serverSetPropertyString(int id, String value)
  {
    switch (id) {
      case 11:
        if (null == value || !new File(value).isDirectory() || !new File(value).canWrite()) return 15;
        break;
      case 12:
        break;
      case 13: {
        Client c;
        synchronized (lock) {
          c = clients.get(intOf(value, "ClientID", 0));
        }
        if (null == c) return 10;
        c.setRights(value);
        break;
      }
      case 14:
        if (!VERSION.equals(value)) return 14;
        break;
      default:
        return 3;
    }
    synchronized (lock) {
      strings.put(id, value);
    }
    return 0;
  }

  /** 21 the count of connected clients, 22 the running applications as XML. */
  public static String serverGetPropertyString(int id)
  {
    if (21 == id) {
      synchronized (lock) {
        return String.valueOf(clients.size());
      }
    }
    if (22 != id) return null;
    StringBuilder sb = new StringBuilder("<Apps>");
    for (Object[] w : WINDOWS) {
      sb.append("<App><Title>").append(w[1]).append("</Title><ExecPath>").append(w[2])
          .append("</ExecPath><ProcessID>").append(1000 + (Integer) w[0]).append("</ProcessID><WindowID>")
          .append(w[0]).append("</WindowID><RootOwner>").append(w[0]).append("</RootOwner><Name>")
          .append(new File(((String) w[2]).replace('\\', '/')).getName())
          .append("</Name><Type>2</Type><PCTLo>0</PCTLo><PCTHi>0</PCTHi><UWID>").append(w[0])
          .append("</UWID><CustomProperty>1</CustomProperty></App>");
    }
    return sb.append("</Apps>").toString();
  }

  public static int registerNativeListener(int event, Object listener)
  {
    if (event < 31 || event > 34) return 12;
    synchronized (lock) {
      listeners.put(event, listener);
    }
    return 0;
  }

  public static int unRegisterNativeListener(int event, Object listener)
  {
    synchronized (lock) {
      if (listeners.get(event) == listener) listeners.remove(event);
    }
    return 0;
  }

  public static int[] getPosibleEvents()
  {
    return new int[] { 31, 32, 33, 34 };
  }

  /** Takes a viewer's socket with the client's permissions and serves it in its own thread. */
  public static int addClient(Object socket, String permissions)
  {
    if (!isServerStarted()) return 12;
    int uid = intOf(permissions, "ClientID", 0);
    if (uid <= 0) return 4;
    Client c = new Client(uid, socket, permissions);
    synchronized (lock) {
      clients.put(uid, c);
    }
    Thread t = new Thread(c, "MyPC client " + uid);
    t.setDaemon(true);
    t.start();
    return 0;
  }

  /** Static set-up of KMyPCNativeOptionPane and KMyPCNativeSocket: nothing to cache here. */
  public static int initStatic()
  {
    return 0;
  }

  /** The user closed a shared window: event 33 tells the service. */
  public static void closeSharedWindow(int windowId)
  {
    fire(33, "<SharedItemDelete><WindowID>" + Integer.toHexString(windowId) + "</WindowID></SharedItemDelete>");
  }

  /** Calls the listener of the event; the error code of its reply, -1 without a listener. */
  private static int fire(int event, String xml)
  {
    Object listener;
    synchronized (lock) {
      listener = listeners.get(event);
    }
    if (null == listener) return -1;
    try {
      Method m = listener.getClass().getMethod("onCallNative", int.class, String.class);
      m.setAccessible(true);
      return intOf((String) m.invoke(listener, event, xml), "ErrorCode", -1);
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }
  }

  private static int intOf(String xml, String tag, int otherwise)
  {
    Matcher m = Pattern.compile("<" + tag + ">\\s*(-?\\d+)\\s*</" + tag + ">").matcher(null == xml ? "" : xml);
    return m.find() ? Integer.parseInt(m.group(1)) : otherwise;
  }

  // ---- one viewer ----

  /** A viewer: its socket (through KMyPCNativeSocket's callbacks) and the desktop it is shown. */
  private static final class Client implements Runnable
  {
    final int uid;
    private final Object socket;
    private final byte[] in;
    private final byte[] out;
    private final Method read;
    private final Method write;
    private final Method close;
    private volatile boolean fullControl;
    private volatile List<Object[]> windows;
    private volatile boolean ended;
    private int inPos;
    private int inLen;
    private int bitsPerPixel = 32;
    private int encoding = 0;
    private final Deflater deflater = new Deflater();
    private boolean sentWindows = false;
    private boolean pointerMoved = true;

    Client(int uid, Object socket, String permissions)
    {
      this.uid = uid;
      this.socket = socket;
      try {
        Class<?> c = socket.getClass();
        in = (byte[]) field(c, "bufIn").get(socket);
        out = (byte[]) field(c, "bufOut").get(socket);
        read = c.getDeclaredMethod("read", int.class);
        write = c.getDeclaredMethod("write", int.class);
        close = c.getDeclaredMethod("close");
        read.setAccessible(true);
        write.setAccessible(true);
      } catch (Exception e) {
        throw new IllegalArgumentException("Not a native socket: " + socket, e);
      }
      setRights(permissions);
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException
    {
      Field f = c.getDeclaredField(name);
      f.setAccessible(true);
      return f;
    }

    /** Control 2 is full control; an item of type 1 shares the whole desktop, else its windows. */
    void setRights(String xml)
    {
      fullControl = 2 == intOf(xml, "ControlRights", 1);
      List<Object[]> shown = new ArrayList<Object[]>();
      if (Pattern.compile("<Type>1</Type>").matcher(xml).find()) {
        shown.add(new Object[] { 1, "Desktop", "", new int[] { 0, 0, WIDTH, HEIGHT }, 0x3060A0 });
        for (Object[] w : WINDOWS) shown.add(w);
      } else {
        Matcher m = Pattern.compile("<WindowID>(\\d+)</WindowID>").matcher(xml);
        while (m.find()) {
          for (Object[] w : WINDOWS) {
            if (Integer.parseInt(m.group(1)) == (Integer) w[0]) shown.add(w);
          }
        }
      }
      windows = shown;
      sentWindows = false;
    }

    public void run()
    {
      String ip = "127.0.0.1";
      try {
        ip = String.valueOf(socket.getClass().getMethod("getInetAddress").invoke(socket));
        send(VERSION.getBytes("ISO-8859-1"));
        if (!VERSION.equals(new String(readBytes(VERSION.length()), "ISO-8859-1"))) return;
        if (1 != readByte()) return;
        int sharing = readByte();
        int answer = fire(31, "<Client><UID>" + uid + "</UID><IP>" + ip + "</IP></Client>");
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(buf);
        if (answer > 0) {
          d.writeByte(5);
          d.writeInt(answer);
          send(buf.toByteArray());
          return;
        }
        d.writeByte(6);
        d.writeByte(sharing);
        d.writeByte(1);
        d.writeShort(WIDTH);
        d.writeShort(HEIGHT);
        send(buf.toByteArray());
        while (!ended && serve(readByte())) {
          // one message after another
        }
      } catch (Exception e) {
        if (!ended) System.err.println("MyPC client " + uid + " ended: " + e);
      } finally {
        synchronized (lock) {
          clients.remove(uid);
        }
        end();
        fire(32, "<Client><UID>" + uid + "</UID><IP>" + ip + "</IP></Client>");
      }
    }

    void end()
    {
      if (ended) return;
      ended = true;
      try {
        close.invoke(socket);
      } catch (Exception e) {
        // already closed
      }
    }

    /** Handles one message of the viewer; false when it ends the session. */
    private boolean serve(int type) throws IOException
    {
      switch (type) {
        case 0:
          bitsPerPixel = readByte();
          lastBitsPerPixel = bitsPerPixel;
          readBytes(12);
          // the viewer's pixels are in the old format: the windows go again with the next update
          sentWindows = false;
          return true;
        case 1:
          readByte();
          return true;
        case 2: {
          int count = readShort();
          encoding = 0;
          boolean chosen = false;
          for (int i = 0; i < count; i++) {
            int e = readInt();
            if (!chosen && (0 == e || 5 == e || 6 == e)) {
              encoding = e;
              chosen = true;
            }
          }
          return true;
        }
        case 3: {
          boolean incremental = 0 != readByte();
          readBytes(8);
          update(incremental);
          return true;
        }
        case 4: {
          readByte();
          int code = readInt();
          readShort();
          if (fullControl) lastKeyCode = code;
          return true;
        }
        case 5: {
          readBytes(3);
          int x = (short) readShort();
          int y = (short) readShort();
          if (fullControl) {
            pointerX = x;
            pointerY = y;
            pointerMoved = true;
          }
          return true;
        }
        case 6: {
          lastClipboard = new String(readBytes(readInt()), "UTF-8");
          return true;
        }
        case 7: {
          long id = 0;
          for (int i = 0; i < 8; i++) id = (id << 8) | readByte();
          lastWorkstationId = id;
          return true;
        }
        default:
          return false;
      }
    }

    /** Sends the windows (all of them unless incremental), the pointer, then asks for the next request. */
    private void update(boolean incremental) throws IOException
    {
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      DataOutputStream d = new DataOutputStream(buf);
      if (!incremental || !sentWindows) {
        header(d, 2, 0);
        for (Object[] w : windows) {
          int id = (Integer) w[0];
          int[] b = (int[]) w[3];
          header(d, 3, id);
          rect(d, b[0], b[1], b[2], b[3]);
          d.writeInt(0);
          d.writeByte(1);
          header(d, 5, id);
          d.writeShort(1);
          rect(d, 0, 0, b[2], b[3]);
          d.writeInt(encoding);
          d.writeByte(bitsPerPixel);
          pixels(d, b[2], b[3], (Integer) w[4]);
          header(d, 1, id);
          byte[] title = ((String) w[1]).getBytes("UTF-8");
          d.writeInt(title.length);
          d.write(title);
          rect(d, b[0], b[1], b[2], b[3]);
          d.writeByte(0);
        }
        sentWindows = true;
        header(d, 7, 0);
        d.writeShort(2);
        rect(d, 0, 0, 8, 8);
        d.writeInt(-240);
        d.writeByte(bitsPerPixel);
        for (int i = 0; i < 64; i++) pixel(d, (i < 8 || i >= 56 || 0 == i % 8 || 7 == i % 8) ? 0 : 0xFFFFFF);
        for (int i = 0; i < 8; i++) d.writeByte(0xFF);
        rect(d, pointerX, pointerY, 0, 0);
        d.writeInt(-232);
        d.writeByte(bitsPerPixel);
        pointerMoved = false;
      } else {
        try {
          Thread.sleep(100);
        } catch (InterruptedException e) {
          return;
        }
        if (pointerMoved) {
          pointerMoved = false;
          header(d, 7, 0);
          d.writeShort(1);
          rect(d, pointerX, pointerY, 0, 0);
          d.writeInt(-232);
          d.writeByte(bitsPerPixel);
        }
      }
      header(d, 9, 0);
      send(buf.toByteArray());
    }

    private static void header(DataOutputStream d, int type, int id) throws IOException
    {
      d.writeByte(4);
      d.writeByte(type);
      d.writeInt(id);
    }

    private static void rect(DataOutputStream d, int x, int y, int w, int h) throws IOException
    {
      d.writeShort(x);
      d.writeShort(y);
      d.writeShort(w);
      d.writeShort(h);
    }

    /** A window of the colour with a darker title bar of 16 rows, in the chosen encoding. */
    private void pixels(DataOutputStream d, int w, int h, int colour) throws IOException
    {
      int bar = (colour >> 1) & 0x7F7F7F;
      if (5 == encoding) {
        for (int ty = 0; ty < h; ty += 16) {
          for (int tx = 0; tx < w; tx += 16) {
            d.writeByte(2);
            pixel(d, ty < 16 ? bar : colour);
          }
        }
        return;
      }
      ByteArrayOutputStream raw = new ByteArrayOutputStream();
      DataOutputStream r = new DataOutputStream(raw);
      for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) pixel(r, y < 16 ? bar : colour);
      }
      if (0 == encoding) {
        raw.writeTo(d);
        return;
      }
      deflater.setInput(raw.toByteArray());
      ByteArrayOutputStream z = new ByteArrayOutputStream();
      byte[] chunk = new byte[8192];
      for (int n; (n = deflater.deflate(chunk, 0, chunk.length, Deflater.SYNC_FLUSH)) > 0;) z.write(chunk, 0, n);
      d.writeInt(z.size());
      z.writeTo(d);
    }

    /** The RGB colour in the viewer's pixel format: 8-bit 3-3-2 (red low), else 4 bytes little endian. */
    private void pixel(DataOutputStream d, int rgb) throws IOException
    {
      int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
      if (8 == bitsPerPixel) {
        d.writeByte((r >> 5) | ((g >> 5) << 3) | ((b >> 6) << 6));
      } else {
        d.writeByte(b);
        d.writeByte(g);
        d.writeByte(r);
        d.writeByte(0);
      }
    }

    private void send(byte[] data) throws IOException
    {
      try {
        for (int off = 0; off < data.length; off += out.length) {
          int n = Math.min(out.length, data.length - off);
          System.arraycopy(data, off, out, 0, n);
          if (!(Boolean) write.invoke(socket, n)) throw new IOException("Write failed");
        }
      } catch (ReflectiveOperationException e) {
        throw new IOException(e);
      }
    }

    private int readByte() throws IOException
    {
      if (inPos >= inLen) {
        try {
          inLen = (Integer) read.invoke(socket, in.length);
        } catch (ReflectiveOperationException e) {
          throw new IOException(e);
        }
        inPos = 0;
        if (inLen <= 0) throw new IOException("Viewer closed");
      }
      return in[inPos++] & 0xFF;
    }

    private byte[] readBytes(int n) throws IOException
    {
      byte[] b = new byte[n];
      for (int i = 0; i < n; i++) b[i] = (byte) readByte();
      return b;
    }

    private int readShort() throws IOException
    {
      return (readByte() << 8) | readByte();
    }

    private int readInt() throws IOException
    {
      return (readShort() << 16) | readShort();
    }
  }
}
