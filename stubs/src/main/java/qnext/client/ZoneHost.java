/*
 * Stand-in for the host client: the zone host that the launcher and the tests open zones with.
 */
package qnext.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.qnext.skin.SkinApplication;
import com.qnext.skin.Wizard;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import qnext.client.http.ChildConnections;
import qnext.client.http.HTTPConnect;
import qnext.client.implement.LiveZonePanel;
import qnext.client.implement.PeerNodeAPI;
import qnext.client.user.PeerServiceDescriptor;
import qnext.services.DefaultClient;
import qnext.services.DefaultConfiguration;
import qnext.services.DefaultHTTPApplication;
import qnext.services.DefaultLiveZoneExtension;
import qnext.services.DefaultServer;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.HTTPAPI;
import qnext.services.api.LiveExtensionAPI;
import qnext.services.api.ServiceAPI;
import qnext.wizard.newzone.CreateWizard;

/**
 * Opens a zone as the host does. It creates the zone's classes by
 * name from the zone table (qnext/client/zones.txt), joins the server and each client over an
 * in-process peer link, shows each client panel, the configuration, the live-zone menu and the
 * HTTP application's menu in frames, and serves the web pages on 127.0.0.1.
 *
 * Zone table: one line per zone, "name key=value ...", with the keys server, client, clients (how
 * many clients, default 2), config, live, http and panel (a component shown in a frame).
 * Settings: qnext.http.port (web port, default 18080; 0 picks a free one), qnext.users (the user
 * names of the clients, comma-separated), qnext.account (the account folder).
 */
public class ZoneHost
{
  /** The thread id of a zone's server. */
  public static final int SERVER_THREAD = 1;

  private static HttpServer web;
  private static java.net.ServerSocket webListener;
  private static final List<Object> webTargets = new ArrayList<Object>();
  private static final Map<String, PeerNodeAPI> peerNodeApis = new Hashtable<String, PeerNodeAPI>();
  static
  {
    peerNodeApis.put("File Transfer", qnext.peernode.transfer.FileTransfer.getInstance());
  }

  private final String zoneName;
  private final Map<String, String> classes;
  private final String[] users = System.getProperty("qnext.users", "Ann,Bob,Cid,Dee,Eve").split(",");
  private final Map<Integer, String> threadUsers = new Hashtable<Integer, String>();
  private final Map<Object, ExecutorService> queues = new Hashtable<Object, ExecutorService>();
  private final Map<String, List<LiveZonePanel>> liveInstances = new Hashtable<String, List<LiveZonePanel>>();
  private int nextThread = SERVER_THREAD + 1;
  /** The server's ends of the clients' threads. */
  private final List<Node> serverEnds = new ArrayList<Node>();

  /** The zone's services, once open. */
  public DefaultServer server;
  public final List<DefaultClient> clients = new ArrayList<DefaultClient>();
  public DefaultConfiguration configuration;
  public DefaultLiveZoneExtension live;
  public DefaultHTTPApplication application;
  public Component panel;

  /**
   * One end of a thread of the peer link: what it broadcasts reaches the parseData of the service
   * holding the other end, in order, on that service's own thread.
   */
  public class Node implements BroadcastNode
  {
    private final int threadId;
    private Object owner;
    private Node peer;
    private final List<Object> buffer = new ArrayList<Object>();
    private boolean buffering;
    private volatile boolean terminated;

    Node(int threadId, Object owner)
    {
      this.threadId = threadId;
      this.owner = owner;
    }

    public int getThreadID() { return threadId; }

    public boolean broadcast(Object data)
    {
      if (terminated) return false;
      synchronized (buffer) {
        if (buffering) return buffer.add(data);
      }
      final Node to = peer;
      post(to.owner, new Runnable() {
        public void run() { deliver(to, data); }
      });
      return true;
    }

    public boolean broadcast(byte[] data) { return broadcast((Object) data.clone()); }

    public boolean broadcast(byte[] data, int length) { return broadcast(data, 0, length); }

    public boolean broadcast(byte[] data, int offset, int length)
    {
      byte[] copy = new byte[length];
      System.arraycopy(data, offset, copy, 0, length);
      return broadcast((Object) copy);
    }

    public byte[] encryptToBytes(byte[] data) { return data; }

    public byte[] encryptToBytes(String data) { return data.getBytes(StandardCharsets.UTF_8); }

    public byte[] decryptToBytes(byte[] data) { return data; }

    public byte[] decryptToBytes(String data) { return data.getBytes(StandardCharsets.ISO_8859_1); }

    public String encryptToString(byte[] data) { return new String(data, StandardCharsets.ISO_8859_1); }

    public String encryptToString(String data) { return data; }

    public String decryptToString(byte[] data) { return new String(data, StandardCharsets.UTF_8); }

    public String decryptToString(String data) { return data; }

    public void setBuffer(boolean on) { synchronized (buffer) { buffering = on; } }

    public boolean getBuffer() { synchronized (buffer) { return buffering; } }

    public boolean flushBuffer()
    {
      List<Object> held;
      synchronized (buffer) {
        held = new ArrayList<Object>(buffer);
        buffer.clear();
        buffering = false;
      }
      for (Object o : held) broadcast(o);
      return true;
    }

    public void clearBuffer() { synchronized (buffer) { buffer.clear(); } }

    public boolean waitForResponse()
    {
      ExecutorService q = queues.get(peer.owner);
      try {
        if (null != q) q.submit(new Runnable() { public void run() { } }).get();
        return true;
      } catch (Exception e) {
        return false;
      }
    }

    public void terminate()
    {
      terminated = true;
      peer.terminated = true;
    }
  }

  private ZoneHost(String zoneName, Map<String, String> classes)
  {
    this.zoneName = zoneName;
    this.classes = classes;
  }

  public String getZoneName()
  {
    return zoneName;
  }

  public String getUserName(int threadId)
  {
    String name = threadUsers.get(threadId);
    return null == name ? users[0] : name;
  }

  /** Reads the zone table: zone name to its keys and class names. */
  public static Map<String, Map<String, String>> readZones() throws java.io.IOException
  {
    Map<String, Map<String, String>> zones = new LinkedHashMap<String, Map<String, String>>();
    BufferedReader in = new BufferedReader(new InputStreamReader(
        ZoneHost.class.getResourceAsStream("zones.txt"), StandardCharsets.UTF_8));
    for (String line; null != (line = in.readLine());) {
      line = line.trim();
      if (line.length() == 0 || line.startsWith("#")) continue;
      String[] words = line.split("\\s+");
      Map<String, String> keys = new LinkedHashMap<String, String>();
      for (int i = 1; i < words.length; i++) {
        keys.put(words[i].substring(0, words[i].indexOf('=')), words[i].substring(words[i].indexOf('=') + 1));
      }
      zones.put(words[0], keys);
    }
    in.close();
    return zones;
  }

  /** True when every class the zone names is built. */
  public static boolean isAvailable(Map<String, String> keys)
  {
    for (Map.Entry<String, String> e : keys.entrySet()) {
      if (e.getKey().equals("clients")) continue;
      try {
        Class.forName(e.getValue(), false, ZoneHost.class.getClassLoader());
      } catch (Throwable t) {
        return false;
      }
    }
    return true;
  }

  /**
   * Opens the zone of the table: server, clients, configuration, live-zone extension, HTTP
   * application and panel, as the table names them.
   */
  public static ZoneHost open(String zoneName, boolean show) throws Exception
  {
    Map<String, String> keys = readZones().get(zoneName);
    if (null == keys) throw new IllegalArgumentException("No zone " + zoneName);
    ZoneHost host = new ZoneHost(zoneName, keys);
    host.start(show);
    return host;
  }

  private Object create(String key) throws Exception
  {
    return Class.forName(classes.get(key)).getDeclaredConstructor().newInstance();
  }

  private void start(boolean show) throws Exception
  {
    startWeb();
    String data = "";
    if (classes.containsKey("config")) {
      configuration = (DefaultConfiguration) create("config");
      configuration.api = new ServiceAPI(this, users[0]);
      // the host keeps a zone's configuration: <account>/<zone>.data.xml and <zone>.server.xml
      for (String kind : new String[] { "data", "server" }) {
        java.io.File saved = new java.io.File(configuration.api.getAccountPath(), zoneName + "." + kind + ".xml");
        if (!saved.isFile()) continue;
        String text = new String(java.nio.file.Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
        if (kind.equals("data")) configuration.data = text;
        else configuration.serverData = text;
      }
      final JPanel layout = new JPanel(new BorderLayout());
      configuration.layoutComponent = layout;
      configuration.initializeConfiguration(layout, configuration.data, configuration.serverData);
      data = configuration.data;
      if (show) showConfiguration(layout);
    }
    if (classes.containsKey("server")) {
      server = (DefaultServer) create("server");
      server.api = new ServiceAPI(this, users[0]);
      server.configurationData = data;
      if (null != configuration) server.serverData = configuration.serverData;
      server.initializeService(server.configurationData, server.serverData);
      // the host asks the zone whether it serves web pages (a zone that does readies them here)
      server.getSupportLevel();
      publishContent();
      threadUsers.put(SERVER_THREAD, users[0]);
      synchronized (webTargets) { webTargets.add(server); }
    }
    if (classes.containsKey("client")) {
      int count = Integer.parseInt(classes.containsKey("clients") ? classes.get("clients") : "2");
      for (int i = 0; i < count; i++) addClient(users[i % users.length], data, show);
    }
    if (classes.containsKey("live")) {
      live = (DefaultLiveZoneExtension) create("live");
      live.api = new LiveExtensionAPI(this, users[0], nextThread++);
      JMenu menu = new JMenu("Zones");
      live.createMenu(menu);
      if (show) showMenu("Live zones", menu);
      live.serverInitialized();
    }
    if (classes.containsKey("http")) {
      application = (DefaultHTTPApplication) create("http");
      application.api = new HTTPAPI(this, users[0]);
      // the host keeps the application's configuration between runs: <account>/<zone>.http.xml
      final java.io.File stored = new java.io.File(application.api.getAccountPath(), zoneName + ".http.xml");
      application.initialize(stored.isFile()
          ? new String(java.nio.file.Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8) : null);
      final DefaultHTTPApplication app = application;
      Runtime.getRuntime().addShutdownHook(new Thread(() -> {
        app.close();
        try {
          String saved = app.getConfigurationData();
          if (null != saved) java.nio.file.Files.write(stored.toPath(), saved.getBytes(StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
          e.printStackTrace();
        }
      }));
      JMenu menu = new JMenu("Applications");
      application.createMenu(menu);
      // the browser's part: log in over the web and open the page's applet
      javax.swing.JMenuItem browse = new javax.swing.JMenuItem("Log in from a browser...");
      browse.addActionListener(e -> qnext.client.http.AppletPage.login(app.getIdentification()));
      menu.add(browse);
      if (show) showMenu("Web applications", menu);
      synchronized (webTargets) { webTargets.add(application); }
    }
    if (classes.containsKey("panel")) {
      panel = (Component) create("panel");
      JFrame f = show ? frame(zoneName, panel) : null;
      if (show) f.pack();
      for (String m : new String[] { "init", "start" }) {
        try {
          panel.getClass().getMethod(m).invoke(panel);
        } catch (NoSuchMethodException e) {
          // not an applet
        }
      }
      if (show) {
        f.pack();
        f.setVisible(true);
      }
    }
  }

  /**
   * Joins one more client to the server: a thread of the peer link, the client's panel in its own
   * frame.
   */
  public DefaultClient addClient(String user, String data, boolean show) throws Exception
  {
    final DefaultClient client = (DefaultClient) create("client");
    final int id = nextThread++;
    threadUsers.put(id, user);
    client.api = new ClientAPI(this, user, id);
    final JPanel panel = new JPanel(new BorderLayout());
    final Node[] pair = link(id, client);
    final PeerServiceDescriptor descriptor = new PeerServiceDescriptor(zoneName, data);
    // in-process the peer runs the same build, so its client is this client's version
    descriptor.setClientVersion(client.getVersion());
    clients.add(client);
    post(client, new Runnable() {
      public void run() {
        client.initializeClient(pair[0], panel, descriptor);
        client.initializeSearchCriteria();
      }
    });
    if (null != server) {
      post(server, new Runnable() {
        public void run() { server.threadAdded(pair[1], id); }
      });
    }
    if (show) {
      final JFrame f = frame(zoneName + " - " + user, panel);
      f.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) { removeClient((DefaultClient) pair[0].owner, pair); }
      });
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          f.setSize(Math.max(client.getMinimumSize().width, 480), Math.max(client.getMinimumSize().height, 400));
          f.setVisible(true);
        }
      });
    }
    return client;
  }

  /** Closes a client and tells the server that its thread left. */
  public void removeClient(final DefaultClient client, final Node[] pair)
  {
    post(client, new Runnable() {
      public void run() { client.closeClient(); }
    });
    serverEnds.remove(pair[1]);
    if (null != server) {
      post(server, new Runnable() {
        public void run() { server.threadRemoved(pair[1], pair[1].threadId); }
      });
    }
  }

  /** A thread between a client and the server: [client's end, server's end]. */
  private Node[] link(int id, DefaultClient client)
  {
    Node mine = new Node(id, client);
    Node theirs = new Node(id, null == server ? (Object) client : server);
    if (null != server) serverEnds.add(theirs);
    mine.peer = theirs;
    theirs.peer = mine;
    return new Node[] { mine, theirs };
  }

  /** ClientAPI.createThread: one more thread for the client holding the node. */
  public boolean createThread(Node node, final Object state)
  {
    if (null == server || !(node.owner instanceof DefaultClient)) return false;
    final DefaultClient client = (DefaultClient) node.owner;
    final int id = nextThread++;
    threadUsers.put(id, threadUsers.get(node.threadId));
    final Node[] pair = link(id, client);
    post(server, new Runnable() {
      public void run() { server.threadAdded(pair[1], id); }
    });
    post(client, new Runnable() {
      public void run() { client.threadInitialized(pair[0], state); }
    });
    return true;
  }

  private void deliver(Node to, Object data)
  {
    try {
      if (to.owner instanceof DefaultServer) ((DefaultServer) to.owner).parseData(to, data);
      else ((DefaultClient) to.owner).parseData(to, data);
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /** Runs the task on the service's own thread, in order. */
  public void post(Object service, final Runnable task)
  {
    ExecutorService q;
    synchronized (queues) {
      q = queues.get(service);
      if (null == q) {
        q = Executors.newSingleThreadExecutor(r -> {
          Thread t = new Thread(r, "peer " + zoneName);
          t.setDaemon(true);
          return t;
        });
        queues.put(service, q);
      }
    }
    q.submit(new Runnable() {
      public void run() {
        try {
          task.run();
        } catch (Throwable t) {
          t.printStackTrace();
        }
      }
    });
  }

  /** Waits until every service's thread has handled what was posted so far. */
  public void settle() throws Exception
  {
    for (int i = 0; i < 3; i++) {
      for (ExecutorService q : new ArrayList<ExecutorService>(queues.values())) {
        q.submit(new Runnable() { public void run() { } }).get();
      }
      SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
    }
  }

  /** Closes the zone's services and takes its pages off the web server. */
  public void close() throws Exception
  {
    synchronized (webTargets) {
      webTargets.remove(server);
      webTargets.remove(application);
    }
    for (DefaultClient c : clients) {
      // a client being handed new data (restartServer) is closed once that is done
      ExecutorService q = queues.get(c);
      if (null != q) q.submit(new Runnable() { public void run() { } }).get();
      c.closeClient();
    }
    if (null != server) server.closeService();
    if (null != configuration) configuration.closeConfiguration();
    for (ExecutorService q : queues.values()) q.shutdown();
  }

  /** LiveExtensionAPI.create: a new instance of the live-zone extension in its own window. */
  public LiveZonePanel openLiveInstance(String id, final Hashtable properties)
  {
    try {
      final DefaultLiveZoneExtension instance = (DefaultLiveZoneExtension) create("live");
      instance.api = new LiveExtensionAPI(this, users[0], nextThread++);
      List<LiveZonePanel> list = liveInstances.get(id);
      if (null == list) liveInstances.put(id, list = new ArrayList<LiveZonePanel>());
      list.add(instance);
      instance.frame = frame(instance.getTitle(), instance.getZonePanel());
      instance.frame.setSize(640, 480);
      // closing the window closes the instance, as the host does (it stores its configuration)
      instance.frame.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          instance.close();
          removeLiveInstance(instance);
        }
      });
      // create returns the instance first (the zone's menu marks it initializing), then the host
      // initializes it, which clears the mark, and shows it
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          instance.initialize(true, properties);
          instance.frame.setVisible(!java.awt.GraphicsEnvironment.isHeadless());
        }
      });
      return instance;
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public LiveZonePanel[] getLiveInstances(String id)
  {
    List<LiveZonePanel> list = liveInstances.get(id);
    return null == list ? new LiveZonePanel[0] : list.toArray(new LiveZonePanel[0]);
  }

  public void removeLiveInstance(LiveZonePanel panel)
  {
    for (List<LiveZonePanel> list : liveInstances.values()) list.remove(panel);
  }

  private void showConfiguration(JPanel layout)
  {
    final JFrame f = frame(zoneName + " - settings", layout);
    JPanel buttons = new JPanel(new FlowLayout());
    JButton properties = new JButton("Properties...");
    properties.addActionListener(e -> configuration.showProperties(f));
    buttons.add(properties);
    JButton save = new JButton("Save");
    save.addActionListener(e -> {
      configuration.saveConfiguration();
      keepConfiguration();
    });
    buttons.add(save);
    JButton wizard = new JButton("New zone...");
    wizard.addActionListener(e -> showWizard(f));
    buttons.add(wizard);
    JButton share = new JButton("Share content...");
    share.addActionListener(e -> showContentShare());
    buttons.add(share);
    f.getContentPane().add(buttons, BorderLayout.SOUTH);
    f.setSize(520, 420);
    f.setVisible(true);
  }

  /**
   * The host keeps what the zone saved: <account>/<zone>.data.xml and <zone>.server.xml; a
   * running server whose settings changed starts anew on them.
   */
  public void keepConfiguration()
  {
    try {
      java.io.File dir = new java.io.File(configuration.api.getAccountPath());
      dir.mkdirs();
      java.nio.file.Files.write(new java.io.File(dir, zoneName + ".data.xml").toPath(), configuration.data.getBytes(StandardCharsets.UTF_8));
      java.nio.file.Files.write(new java.io.File(dir, zoneName + ".server.xml").toPath(), configuration.serverData.getBytes(StandardCharsets.UTF_8));
    } catch (java.io.IOException x) {
      x.printStackTrace();
    }
    if (null != server && !(java.util.Objects.equals(configuration.data, server.configurationData)
        && java.util.Objects.equals(configuration.serverData, server.serverData))) restartServer();
  }

  /**
   * The host puts what the zone's server shares in its directory, where contacts search it:
   * here <account>/<zone>.directory.xml. A zone may open what it shares in the background (the
   * jukebox its library's database) and answer nothing until then: the host asks that server
   * again a little later while it runs, and keeps an empty answer only when it stays so.
   */
  private void publishContent()
  {
    final DefaultServer asked = server;
    String content = asked.getContentSearchData();
    if (null == content) return;
    if (content.length() == 0) {
      Thread later = new Thread("directory " + zoneName) {
        public void run() {
          String content = "";
          for (int i = 0; i < 50 && content.length() == 0; i++) {
            try {
              Thread.sleep(200);
            } catch (InterruptedException x) {
              return;
            }
            synchronized (webTargets) { if (!webTargets.contains(asked)) return; }
            content = asked.getContentSearchData();
          }
          publishContent(asked, content);
        }
      };
      later.setDaemon(true);
      later.start();
    } else publishContent(asked, content);
  }

  private void publishContent(DefaultServer asked, String content)
  {
    try {
      java.io.File dir = new java.io.File(asked.api.getAccountPath());
      dir.mkdirs();
      java.nio.file.Files.write(new java.io.File(dir, zoneName + ".directory.xml").toPath(), content.getBytes(StandardCharsets.UTF_8));
    } catch (java.io.IOException x) {
      x.printStackTrace();
    }
  }

  /** The old server closes, a new one starts on the saved data and the clients' threads join it. */
  private void restartServer()
  {
    DefaultServer old = server;
    synchronized (webTargets) { webTargets.remove(old); }
    // the threads still open: the old server's close may end them, they join the new one
    List<Node> ends = new ArrayList<Node>();
    for (Node end : serverEnds) if (!end.terminated) ends.add(end);
    old.closeService();
    try {
      server = (DefaultServer) create("server");
    } catch (Exception x) {
      throw new IllegalStateException(x);
    }
    server.api = new ServiceAPI(this, users[0]);
    server.configurationData = configuration.data;
    server.serverData = configuration.serverData;
    server.initializeService(server.configurationData, server.serverData);
    server.getSupportLevel();
    publishContent();
    synchronized (webTargets) { webTargets.add(server); }
    for (final Node end : ends) {
      end.owner = server;
      end.terminated = end.peer.terminated = false;
      post(server, new Runnable() {
        public void run() { server.threadAdded(end, end.threadId); }
      });
    }
    // a client still joined knows only what the old server told it: it is closed and, as at the zone's
    // open, a new client of its class is initialized on its thread and panel with a descriptor of the
    // data; the new client shares the old one's queue, so what reaches the thread meanwhile waits for
    // the new start
    for (int i = 0; i < clients.size(); i++) {
      final DefaultClient c = clients.get(i);
      if (!(c.broadcastNode instanceof Node) || !ends.contains(((Node) c.broadcastNode).peer)) continue;
      final Node node = (Node) c.broadcastNode;
      final DefaultClient client;
      try {
        client = (DefaultClient) create("client");
      } catch (Exception x) {
        throw new IllegalStateException(x);
      }
      client.api = new ClientAPI(this, getUserName(node.threadId), node.threadId);
      synchronized (queues) { queues.put(client, queues.get(c)); }
      clients.set(i, client);
      final PeerServiceDescriptor descriptor = new PeerServiceDescriptor(zoneName, configuration.data);
      descriptor.setClientVersion(client.getVersion());
      post(client, new Runnable() {
        public void run() {
          JPanel panel = c.component;
          c.closeClient();
          // the panel is emptied for the new start once the client's teardown on the event thread is done
          try {
            SwingUtilities.invokeAndWait(panel::removeAll);
          } catch (Exception x) {
            x.printStackTrace();
          }
          // the old client's close may end the thread: it goes on for the new one
          node.terminated = node.peer.terminated = false;
          node.owner = client;
          client.initializeClient(node, panel, descriptor);
          client.initializeSearchCriteria();
        }
      });
    }
  }

  /** The content-share drop panel of the zone; OK keeps the data it collected, closing the window cancels it. */
  public JFrame showContentShare()
  {
    final com.qnext.skin.InstancePanel panel = new com.qnext.skin.InstancePanel();
    final JFrame f = frame(zoneName + " - share content", panel);
    JButton ok = new JButton("OK");
    ok.addActionListener(e -> {
      String[] shares = configuration.getContentShareData();
      configuration.closeContentShare(true);
      if (null != shares) {
        configuration.serverData = shares[0];
        configuration.data = shares[1];
        keepConfiguration();
      }
      f.dispose();
    });
    f.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) { configuration.closeContentShare(false); }
    });
    f.getContentPane().add(ok, BorderLayout.SOUTH);
    f.setSize(520, 420);
    f.setVisible(true);
    // the host shows the panel in its window first: the zone lays its content out in it
    f.validate();
    configuration.initializeContentShare(panel);
    return f;
  }

  /**
   * The new-zone wizard with the zone's page, wide enough for each zone's page to show whole;
   * Finish keeps what the page collected.
   */
  public Wizard showWizard(JFrame parent)
  {
    final Wizard wizard = new Wizard(configuration.api.skin.getSkin(), parent, "New zone", new java.awt.Dimension(800, 440));
    CreateWizard data = new CreateWizard() {
      private String data = "", serverData = "";
      public String getData() { return data; }
      public void setData(String d) { data = d; }
      public String getServerData() { return serverData; }
      public void setServerData(String d) { serverData = d; }
      /** The zone's page is the last one: next finishes the wizard and keeps the data, which the zone's configuration takes up as a new zone's does. */
      public void performNext() {
        configuration.data = data;
        configuration.serverData = serverData;
        configuration.layoutComponent.removeAll();
        configuration.initializeConfiguration(configuration.layoutComponent, data, serverData);
        configuration.layoutComponent.revalidate();
        wizard.hide();
      }
      public void performBack() { }
      public void setHeader(String header) { wizard.setStatus(header); }
      public void setHeaderIcon(javax.swing.ImageIcon icon) { }
      public void centerOn(java.awt.Component c) { ((java.awt.Window) wizard.getSkinFrame()).setLocationRelativeTo(c); }
    };
    // the page is a configuration of its own, as for a new zone: Finish may release it
    DefaultConfiguration page;
    try { page = (DefaultConfiguration) create("config"); } catch (Exception x) { throw new IllegalStateException(x); }
    page.api = configuration.api;
    if (page.showWizardConfiguration(wizard, data)) wizard.show();
    return wizard;
  }

  private void showMenu(String title, JMenu menu)
  {
    JFrame f = new JFrame(zoneName + " - " + title);
    JMenuBar bar = new JMenuBar();
    bar.add(menu);
    f.setJMenuBar(bar);
    f.setSize(360, 120);
    f.setVisible(true);
  }

  /** A window of the skin, so that the panel's skin frame is found from the panel. */
  private static JFrame frame(String title, Component content)
  {
    JFrame f = new SkinApplication();
    f.setTitle(title);
    f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    f.getContentPane().setLayout(new BorderLayout());
    f.getContentPane().add(content, BorderLayout.CENTER);
    f.setLocation(60 * (frames % 8), 40 * (frames++ % 8));
    return f;
  }

  /** How many frames were opened, to cascade them. */
  private static int frames;

  /** The peer-node services (ClientAPI.accessPeerNodeAPI). */
  public static PeerNodeAPI getPeerNodeAPI(String name)
  {
    return peerNodeApis.get(name);
  }

  /**
   * Starts the web server on 127.0.0.1 once; requests go to the open zones in turn. Its port takes
   * the viewers' tunnels too, as the host's does (ChildConnections.front).
   */
  public static synchronized void startWeb() throws java.io.IOException
  {
    if (null != web) return;
    web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 16);
    web.createContext("/", ZoneHost::serve);
    web.setExecutor(Executors.newCachedThreadPool());
    web.start();
    webListener = ChildConnections.front(Integer.getInteger("qnext.http.port", 18080),
        web.getAddress().getPort());
  }

  public static int getWebPort()
  {
    return null == webListener ? -1 : webListener.getLocalPort();
  }

  /** The address of this machine's web pages. */
  public static String getWebBase()
  {
    return "http://127.0.0.1:" + getWebPort() + "/";
  }

  /**
   * A request the zone's server leaves: the host sends the file of that path from the zone's base
   * path, when there is one, after the zone added its headers (sendingResource).
   */
  private static boolean serveFile(DefaultServer s, HTTPConnect connect) throws java.io.IOException
  {
    String path = connect.request.getPath();
    java.io.File file = new java.io.File(s.api.getBasePath() + path.substring(1));
    if (path.contains("..") || !file.isFile()) return false;
    s.sendingResource(connect, file.getName());
    return connect.response.send(java.nio.file.Files.readAllBytes(file.toPath()),
        java.net.URLConnection.guessContentTypeFromName(file.getName()), file.lastModified(), true);
  }

  private static void serve(HttpExchange exchange) throws java.io.IOException
  {
    try {
      HTTPConnect connect = new HTTPConnect(exchange, 0);
      boolean post = "POST".equals(exchange.getRequestMethod());
      List<Object> targets;
      synchronized (webTargets) { targets = new ArrayList<Object>(webTargets); }
      if (qnext.client.http.WebLogin.handle(exchange, connect, targets)) return;
      for (Object t : targets) {
        boolean done;
        if (t instanceof DefaultServer) {
          DefaultServer s = (DefaultServer) t;
          done = (post ? s.processPost(connect) : s.processGet(connect)) || s.processResourceRequest(connect)
              || serveFile(s, connect);
        } else {
          DefaultHTTPApplication a = (DefaultHTTPApplication) t;
          // an HTTP application gets the requests under /its identification/
          if (!connect.request.getPath().startsWith("/" + a.getIdentification() + "/")) continue;
          connect.application = a;
          done = (post ? a.processPost(connect) : a.processGet(connect)) || a.processResourceRequest(connect);
        }
        if (done || connect.response.isCommitted()) {
          // the host ends the response once the zone has answered (a body sent in parts, too)
          connect.closeSession();
          return;
        }
      }
      connect.response.commit("HTTP/1.1 404 Not Found", false);
    } catch (Throwable t) {
      t.printStackTrace();
      exchange.sendResponseHeaders(500, -1);
      exchange.close();
    }
  }
}
