/*
 * Integration tests that open the MyPC zone once through ZoneHost and then drive it the way a
 * remote user and the local user would. The zone is configured before it opens: system properties
 * and a serialized settings file in a temporary account directory. The tests then exercise the
 * HTTP login and the page it serves, a RemoteSession viewer over a loopback socket, the settings
 * model, and the Swing dialogs. The helpers chain together: login gives the redirect, get fetches
 * it, params scrapes the page's parameters, and connect builds a session from those parameters.
 * All tests share one zone, one account store and the static tabs field, so any test that changes
 * a setting or an account sets it back or uses names no other test relies on.
 */
package qnext.external.services.qnextmypc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import java.awt.Window;
import java.lang.reflect.Field;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import qnext.client.ZoneHost;
import qnext.client.natives.MyPCScreenServer;
import qnext.external.services.qnextmypc.auth.Account;
import qnext.external.services.qnextmypc.auth.AccountManager;
import qnext.external.services.qnextmypc.auth.ClientManager;
import qnext.external.services.qnextmypc.auth.PermissionException;
import qnext.external.services.qnextmypc.auth.WindowInfo;
import qnext.external.services.qnextmypc.auth.ControlRights;
import qnext.external.services.qnextmypc.auth.MyPCSettings;
import qnext.external.services.qnextmypc.auth.SharedApplication;
import qnext.external.services.qnextmypc.wwwroot.applet.RemoteSession;
import qnext.external.services.qnextmypc.wwwroot.applet.ServerErrorException;
import qnext.external.services.qnextmypc.wwwroot.applet.common.Settings;
import qnext.external.services.qnextmypc.wwwroot.applet.gui.ViewerCallback;

/**
 * The MyPC zone as the launcher opens it, with its configuration stored by the host: the web login
 * over HTTP on the loopback port, the viewer's tunnel and the viewer against the screen server.
 */
public class MyPCZoneTest
{
  /**
   * Holds the zone opened in openZone, kept for the whole class.
   */
  private static ZoneHost host;

  /**
   * The temporary directory used both as the account directory and as the log directory; the
   * settings test looks there for MyPCCache and qnextmypc.log.
   */
  private static File accountDir;

  @BeforeClass
  public static void openZone() throws Exception
  {
    // Everything up to ZoneHost.open has to happen first, because the properties and the
    // mypc.http.xml file are what the zone is opened with.
    File account = Files.createTempDirectory("mypc-account").toFile();
    accountDir = account;
    System.setProperty("MyPCTimeoutConnection", "10000");
    System.setProperty("qnext.account", account.getPath());
    // The tests never hard-code the web port; they read it back through ZoneHost.getWebBase and
    // ZoneHost.getWebPort.
    System.setProperty("qnext.http.port", "0");
    System.setProperty("qnext.log.dir", account.getPath());
    // Resolved against the working directory at class start, so the path stays absolute whatever
    // happens later.
    System.setProperty("qnext.data.dir", new File("target/natives").getAbsolutePath());
    AccountManager accounts = new AccountManager();
    accounts.addAccount(account("viewer1", ControlRights.full));
    // locked1 exists only so the lockout test can block it without blocking viewer1, which most
    // other tests log in as.
    accounts.addAccount(account("locked1", ControlRights.full));
    MyPCSettings settings = new MyPCSettings();
    settings.setLaunch(true);
    settings.setAcceptNoAsk(true);
    // The file starts with launch and AcceptNoAsk both true; the settings test later checks that
    // launch can flip to false while AcceptNoAsk stays true.
    Files.write(new File(account, "mypc.http.xml").toPath(), settings.serialize(accounts).getBytes("UTF-8"));
    host = ZoneHost.open("mypc", false);
  }

  private static Account account(String name, ControlRights rights) throws Exception
  {
    // Collections.singletonList is fixed-size, so it is wrapped in a Vector to give a mutable list
    // holding only the default shared application.
    List items = new Vector(Collections.singletonList(SharedApplication.DEFAULT));
    return new Account(name, "secret1", "secret1", rights, name + "@example.org", items);
  }

  /** The host's login: the redirect it answers with. */
  static String login(String user, String password) throws Exception
  {
    HttpURLConnection c = (HttpURLConnection) new URL(ZoneHost.getWebBase() + "login").openConnection();
    // Redirects are not followed, so the 303 itself and its Location header can be read.
    c.setInstanceFollowRedirects(false);
    c.setDoOutput(true);
    try (OutputStream out = c.getOutputStream()) {
      // Posts a form body; only the password goes through URLEncoder.
      out.write(("app=qnextmypc&user=" + user + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
    }
    // Both a right and a wrong password answer 303; the result lies in the Location, either a
    // session URL or one carrying error=NNNN.
    assertEquals(303, c.getResponseCode());
    return c.getHeaderField("Location");
  }

  static String get(String path, int[] status) throws Exception
  {
    // The web base already ends where "login" is appended, so the leading slash of the path is
    // dropped; for example, /qnextmypc/?session=5 becomes qnextmypc/?session=5.
    HttpURLConnection c = (HttpURLConnection) new URL(ZoneHost.getWebBase() + path.substring(1)).openConnection();
    c.setInstanceFollowRedirects(false);
    // The status comes back through the one-element array. HttpURLConnection's getInputStream
    // throws for codes of 400 and above, so those read the error stream instead.
    status[0] = c.getResponseCode();
    InputStream in = status[0] < 400 ? c.getInputStream() : c.getErrorStream();
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    // The error stream can be null, which leaves the body as an empty string.
    if (null != in) in.transferTo(b);
    return b.toString("UTF-8");
  }

  static Map<String, String> params(String page)
  {
    Map<String, String> p = new HashMap<String, String>();
    // Only matches params written exactly in this form: double quotes, a name of word characters
    // and a value without quotes. If a name repeats, the later value wins.
    Matcher m = Pattern.compile("<param name=\"(\\w+)\" value=\"([^\"]*)\">").matcher(page);
    while (m.find()) p.put(m.group(1), m.group(2));
    return p;
  }

  /** Logs in and returns the parameters of the page served for the session. */
  static Map<String, String> openPage(String user) throws Exception
  {
    String to = login(user, "secret1");
    // A successful login redirects to the page of a new session, so any error Location fails here
    // with the Location as the message.
    assertTrue(to, to.startsWith("/qnextmypc/?session="));
    int[] status = new int[1];
    String page = get(to, status);
    assertEquals(200, status[0]);
    return params(page);
  }

  @Test
  public void webLoginServesThePageWithItsParameters() throws Exception
  {
    assertTrue(login("viewer1", "wrong99").contains("error=1008"));
    Map<String, String> p = openPage("viewer1");
    // SESSIONID must parse as a positive int, and the first entry of the colon-separated PORT list
    // must be the web port.
    assertTrue(p.get("SESSIONID"), Integer.parseInt(p.get("SESSIONID")) > 0);
    assertTrue(p.get("PORT"), p.get("PORT").startsWith(ZoneHost.getWebPort() + ":"));
    int[] status = new int[1];
    // A session number the host never issued is answered with 307 and a body mentioning "refused".
    String reject = get("/qnextmypc/?session=12345", status);
    assertEquals(307, status[0]);
    assertTrue(reject, reject.contains("refused"));
  }

  @Test
  public void accountIsBlockedAfterFiveWrongPasswords() throws Exception
  {
    // Five wrong passwords in a row; after them even the right password gives 1010 instead of a
    // session.
    for (int i = 0; i < 5; i++) {
      assertTrue(login("locked1", "wrong99").contains("error=1008"));
    }
    assertTrue(login("locked1", "secret1").contains("error=1010"));
  }

  /** Records what the session tells its window. */
  static class Recorder implements ViewerCallback
  {
    /**
     * Callbacks arrive on the processMessages thread while the test thread polls, hence the
     * synchronized set and the volatile view.
     */
    final java.util.Set<Integer> windows = java.util.Collections.synchronizedSet(new java.util.HashSet<Integer>());
    volatile Rectangle view;

    public void setStatus(String text) { }
    public void showCloseReason(String reason) { }
    /**
     * A null area is ignored, so view keeps the last real area.
     */
    public void updateView(Rectangle area) { if (null != area) view = area; }
    public void viewCleared(int pointerShape) { }
    public void windowCreated(int id, String title, Rectangle bounds, int state) { windows.add(id); }
    public void windowUpdated(int id, String title, Rectangle bounds, int hasCursor) { }
    public void regionChanged(Rectangle region) { }
    public void repaint(long delay, Rectangle area) { }
    public void repaint(long delay, int x, int y, int width, int height) { }
  }

  static void waitFor(String what, java.util.function.BooleanSupplier done) throws InterruptedException
  {
    // Polls at most 100 times with 100 ms sleeps, about ten seconds, then asserts once more so a
    // timeout fails with the given message.
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(100);
    assertTrue(what, done.getAsBoolean());
  }

  @Test
  public void viewerShowsTheDesktopAndSendsInputThroughTheTunnel() throws Exception
  {
    // Starts from a known state: existing clients are killed and the test waits until property 21
    // reads "0".
    manager().killAllClients();
    waitFor("no client", () -> "0".equals(MyPCScreenServer.serverGetPropertyString(21)));
    Map<String, String> p = openPage("viewer1");
    // the first port of the page, the one the viewer tries first
    int port = Integer.parseInt(p.get("PORT").split(":")[0]);
    Frame frame = new Frame();
    // addNotify creates the frame's native peer without showing it, which gives the session a
    // displayable frame.
    frame.addNotify();
    final Recorder recorder = new Recorder();
    final Settings settings = new Settings(false);
    final RemoteSession session = new RemoteSession(settings, recorder, new Socket("127.0.0.1", port),
        frame, port, Integer.parseInt(p.get("SESSIONID")));
    // The version exchange and initialize run on the test thread before the message loop starts.
    session.exchangeVersion();
    session.initialize();
    Thread loop = new Thread(() -> {
      try {
        // processMessages blocks until the session ends; any exception simply ends the thread, and
        // the test checks isAlive and join instead.
        session.processMessages();
      } catch (Exception e) {
        // ends with the session
      }
    });
    loop.start();
    // Three window-created callbacks and a 640 by 480 view are what this desktop reports.
    waitFor("desktop windows", () -> recorder.windows.size() == 3);
    assertEquals(new Rectangle(0, 0, 640, 480), recorder.view);
    assertNotNull(session.getDesktopSize());
    assertEquals("1", MyPCScreenServer.serverGetPropertyString(21));

    // The key, clipboard and button action 4 carrying workstation id 77 are sent back to back; the
    // wait passes only once all three have reached the server's static fields.
    session.onKeyEvent(new KeyEvent(frame, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_Q, 'q'));
    session.sendClipboard("copied text");
    session.onButtonAction(4, 77L, true);
    waitFor("input at the server", () -> "copied text".equals(MyPCScreenServer.lastClipboard)
        && KeyEvent.VK_Q == MyPCScreenServer.lastKeyCode && 77L == MyPCScreenServer.lastWorkstationId);

    // Changing the setting mid-session must reach the server as 8 bits per pixel, and half a
    // second later the message loop must still be running.
    settings.setHighQuality(false);
    waitFor("8-bit pixels while running", () -> 8 == MyPCScreenServer.lastBitsPerPixel);
    Thread.sleep(500);
    assertTrue("the session goes on in 8-bit colour", loop.isAlive());

    // Button action 1 is followed by a join of up to five seconds and a wait for property 21 to
    // read "0" again.
    session.onButtonAction(1, 0, true);
    loop.join(5000);
    waitFor("client gone", () -> "0".equals(MyPCScreenServer.serverGetPropertyString(21)));
    frame.dispose();
  }
  private static Object field(Object owner, String name) throws Exception
  {
    // getDeclaredField looks only at the object's runtime class, so a field declared in a
    // superclass throws NoSuchFieldException.
    Field f = owner.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(owner);
  }

  static MyPCManager manager() throws Exception
  {
    // controller is a static field, hence get(null).
    Field f = KMyPCHTTPApplication.class.getDeclaredField("controller");
    f.setAccessible(true);
    return (MyPCManager) f.get(null);
  }

  /** The settings dialog's model, made as MyPCManager.showDialog makes it. */
  static MyPCPropertyModel model() throws Exception
  {
    MyPCManager m = manager();
    // The model is built from the manager's private fields, so it acts on the same account store,
    // settings and clients as the running zone.
    return new MyPCPropertyModel((MyPCResourceKeys) field(m, "urlProvider"), (MyPCSettings) field(m, "configParser"), m,
        (AccountManager) field(m, "accountManager"), (ClientManager) field(m, "clientManager"));
  }

  @Test
  public void settingsTurnRemoteAccessOffAndOnAndAreKept() throws Exception
  {
    MyPCPropertyModel model = model();
    // Attribute 1 starts true. Setting it false stops the screen server and makes logins answer
    // 1014; setting it true starts the server again.
    assertEquals(Boolean.TRUE, model.getAttribute(1));
    model.setAttribute(1, Boolean.FALSE);
    assertTrue(!MyPCScreenServer.isServerStarted());
    assertTrue(login("viewer1", "secret1").contains("error=1014"));
    model.setAttribute(1, Boolean.TRUE);
    assertTrue(MyPCScreenServer.isServerStarted());
    assertTrue(new File(accountDir, "MyPCCache").isDirectory());
    assertTrue("event log", new File(accountDir, "qnextmypc.log").length() > 0);
    // Attribute 2 false shows up in the config string as launch false, and AcceptNoAsk stays true.
    // It is set back to true before the test ends.
    model.setAttribute(2, Boolean.FALSE);
    String config = manager().getConfigString();
    assertTrue(config, config.contains("<launch>false</launch>") && config.contains("<AcceptNoAsk>true</AcceptNoAsk>"));
    model.setAttribute(2, Boolean.TRUE);
    // Parsing the saved config again must still find viewer1.
    assertTrue(new MyPCSettings().parse(manager().getConfigString()).hasAccount(new qnext.external.services.qnextmypc.auth.UserId("viewer1")));
  }

  @Test
  public void accountsAreAddedEditedAndRemoved() throws Exception
  {
    MyPCPropertyModel model = model();
    Account added = account("another1", ControlRights.viewOnly);
    // swapEntries(null, account, 1) adds an account, and the new one can log in at once.
    model.swapEntries(null, added, 1);
    assertTrue(login("another1", "secret1").startsWith("/qnextmypc/?session="));
    try {
      // A second account of an existing name is refused with PermissionException; the
      // assertTrue(false) fails the test if no exception comes.
      model.swapEntries(null, account("another1", ControlRights.full), 1);
      assertTrue("a second account of the name", false);
    } catch (PermissionException expected) {
      // refused
    }
    List items = new Vector(Collections.singletonList(SharedApplication.DEFAULT));
    // Passing the old account and a new one with 3 replaces it: the old name then fails with 1008
    // and the new name logs in.
    model.swapEntries(added, new Account("another2", "secret2", "secret2", ControlRights.full, "", items), 3);
    assertTrue(login("another1", "secret1").contains("error=1008"));
    assertTrue(login("another2", "secret2").startsWith("/qnextmypc/?session="));
    Account renamed = null;
    // Finds the stored account named another2 in the manager's own account store, and that
    // instance is the one passed for removal.
    for (Iterator it = ((AccountManager) field(manager(), "accountManager")).getAccounts().iterator(); it.hasNext();) {
      Account a = (Account) it.next();
      if ("another2".equals(a.getOwner().getName())) renamed = a;
    }
    // An old account with null and 2 removes it, after which its login gives 1008.
    model.swapEntries(renamed, null, 2);
    assertTrue(login("another2", "secret2").contains("error=1008"));
  }

  @Test
  public void sharedApplicationsComeFromTheServersWindowList() throws Exception
  {
    List<String> titles = new Vector<String>();
    // The applications come as an iterator of WindowInfo; the server lists two, one titled
    // Calculator.
    for (Iterator it = manager().getApplications(); it.hasNext();) titles.add(((WindowInfo) it.next()).getTitle());
    assertEquals(2, titles.size());
    assertTrue(titles.toString(), titles.contains("Calculator"));
  }

  @Test
  public void aClosedSharedWindowIsDroppedFromTheAccounts() throws Exception
  {
    List items = new Vector(Collections.singletonList(
        new SharedApplication("C:\\Windows\\notepad.exe", "Notepad - notes.txt", "notepad.exe", 1257, 257, 257, 2, 3, 0, 0, 0)));
    Account windows = new Account("windows1", "secret1", "secret1", ControlRights.viewOnly, "", items);
    model().swapEntries(null, windows, 1);
    assertEquals(1, windows.getSharedItemList().size());
    // Closing window 257 on the server empties this account's list of shared items.
    MyPCScreenServer.closeSharedWindow(257);
    assertEquals(0, windows.getSharedItemList().size());
  }

  /** 3 is the sharing type the settings table gives "Window". */
  @Test
  public void anAccountLimitedToAWindowIsKept() throws Exception
  {
    List items = new Vector(Collections.singletonList(
        new SharedApplication("C:\\Windows\\calc.exe", "Calculator", "calc.exe", 1258, 258, 258, 2, 3, 0, 0, 0)));
    // An account limited to a window must survive a round trip through the config string.
    model().swapEntries(null, new Account("carol22", "secret22", "secret22", ControlRights.viewOnly, "", items), 1);
    assertTrue(new MyPCSettings().parse(manager().getConfigString()).hasAccount(
        new qnext.external.services.qnextmypc.auth.UserId("carol22")));
  }

  private static AbstractButton button(String text)
  {
    // Searches only visible windows, depth-first, returning the first button whose text equals the
    // given text exactly, or null.
    for (Window w : Window.getWindows()) {
      if (w.isVisible()) {
        AbstractButton b = find(w, text);
        if (null != b) return b;
      }
    }
    return null;
  }

  private static AbstractButton find(java.awt.Component c, String text)
  {
    if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) return (AbstractButton) c;
    if (c instanceof java.awt.Container) {
      for (java.awt.Component k : ((java.awt.Container) c).getComponents()) {
        AbstractButton b = find(k, text);
        if (null != b) return b;
      }
    }
    return null;
  }

  /** Opens a viewer session of the account; the prompt's answer decides whether it starts. */
  private static RemoteSession connect(String user) throws Exception
  {
    // Sessions opened this way are not view-only.
    return connect(user, false);
  }

  private static RemoteSession connect(String user, boolean viewOnly) throws Exception
  {
    Map<String, String> p = openPage(user);
    String[] ports = p.get("PORT").split(":");
    // Uses the last port of the PORT list, where the desktop test uses the first.
    int port = Integer.parseInt(ports[ports.length - 1]);
    Frame frame = new Frame();
    frame.addNotify();
    return new RemoteSession(new Settings(viewOnly), new Recorder(), new Socket("127.0.0.1", port), frame, port,
        Integer.parseInt(p.get("SESSIONID")));
  }

  private static void answerPrompt(final String answer) throws Exception
  {
    // Waits for the prompt's button to appear, then clicks it on the event thread; the button is
    // looked up again inside the task.
    waitFor("the accept prompt", () -> null != button(answer));
    SwingUtilities.invokeAndWait(() -> button(answer).doClick());
  }

  @Test
  public void theLocalUserRejectsOrAcceptsAllConnections() throws Exception
  {
    MyPCPropertyModel model = model();
    // With attribute 3 false, a connecting viewer makes a prompt appear and initialize waits for
    // the answer. The answer is therefore clicked from a separate thread.
    model.setAttribute(3, Boolean.FALSE);
    final RemoteSession rejected = connect("viewer1");
    rejected.exchangeVersion();
    new Thread(() -> {
      try {
        answerPrompt("Reject");
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }).start();
    try {
      // A rejected connection makes initialize throw ServerErrorException with code 1007.
      rejected.initialize();
      assertTrue("a rejected session", false);
    } catch (ServerErrorException expected) {
      assertEquals(1007, expected.getCode());
    }
    rejected.close();

    final RemoteSession accepted = connect("viewer1");
    accepted.exchangeVersion();
    new Thread(() -> {
      try {
        // Answering "Accept all" sets attribute 3 back to true, which the test then asserts.
        answerPrompt("Accept all");
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }).start();
    accepted.initialize();
    assertEquals(Boolean.TRUE, model.getAttribute(3));
    manager().killAllClients();
    waitFor("clients disconnected", () -> "0".equals(MyPCScreenServer.serverGetPropertyString(21)));
    accepted.close();
  }
  @Test
  public void aConnectionNobodyAnswersIsRejected() throws Exception
  {
    // With nobody clicking the prompt, initialize also fails with 1007. The finally block closes
    // the session and restores attribute 3 so later tests are not prompted.
    model().setAttribute(3, Boolean.FALSE);
    RemoteSession unanswered = connect("viewer1");
    unanswered.exchangeVersion();
    try {
      unanswered.initialize();
      assertTrue("a session nobody answered", false);
    } catch (ServerErrorException expected) {
      assertEquals(1007, expected.getCode());
    } finally {
      unanswered.close();
      model().setAttribute(3, Boolean.TRUE);
    }
  }

  @Test
  public void aViewOnlyViewerSendsNoKeys() throws Exception
  {
    RemoteSession session = connect("viewer1", true);
    session.exchangeVersion();
    session.initialize();
    Frame frame = new Frame();
    KeyEvent key = new KeyEvent(frame, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_Z, 'z');
    // A view-only session consumes the key instead of sending it. The clipboard sent afterwards
    // travels the same socket, so once it has arrived, a key sent before it would already have
    // arrived too.
    session.onKeyEvent(key);
    assertTrue(key.isConsumed());
    session.sendClipboard("after the key");
    waitFor("clipboard at the server", () -> "after the key".equals(MyPCScreenServer.lastClipboard));
    assertTrue(KeyEvent.VK_Z != MyPCScreenServer.lastKeyCode);
    session.close();
  }

  private static javax.swing.text.JTextComponent textField(String text)
  {
    for (Window w : Window.getWindows()) {
      if (w.isVisible()) {
        javax.swing.text.JTextComponent f = findText(w, text);
        if (null != f) return f;
      }
    }
    return null;
  }

  private static javax.swing.text.JTextComponent findText(java.awt.Component c, String text)
  {
    // Matches on contains rather than equality, so a field whose text includes the given string is
    // found.
    if (c instanceof javax.swing.text.JTextComponent && ((javax.swing.text.JTextComponent) c).getText().contains(text))
      return (javax.swing.text.JTextComponent) c;
    if (c instanceof java.awt.Container) {
      for (java.awt.Component k : ((java.awt.Container) c).getComponents()) {
        javax.swing.text.JTextComponent f = findText(k, text);
        if (null != f) return f;
      }
    }
    return null;
  }

  /**
   * Set as a side effect of findTable to the last tabbed pane visited; the last test resets it to
   * null.
   */
  private static javax.swing.JTabbedPane tabs;

  private static javax.swing.JComponent dropTarget()
  {
    for (Window w : Window.getWindows()) {
      if (w.isVisible()) {
        javax.swing.JComponent t = findTable(w);
        if (null != t) return t;
      }
    }
    return null;
  }

  /**
   * Records any tabbed pane it passes and returns the first JTable whose transfer handler is a
   * PeerNodeTransferHandler.
   */
  private static javax.swing.JComponent findTable(java.awt.Component c)
  {
    if (c instanceof javax.swing.JTabbedPane) tabs = (javax.swing.JTabbedPane) c;
    if (c instanceof javax.swing.JTable && ((javax.swing.JTable) c).getTransferHandler()
        instanceof qnext.external.services.common.gui.transfer.PeerNodeTransferHandler) return (javax.swing.JComponent) c;
    if (c instanceof java.awt.Container) {
      for (java.awt.Component k : ((java.awt.Container) c).getComponents()) {
        javax.swing.JComponent t = findTable(k);
        if (null != t) return t;
      }
    }
    return null;
  }

  @Test
  public void aContactDroppedOnTheAccountsTableOpensANewAccount() throws Exception
  {
    final MyPCManager m = manager();
    SwingUtilities.invokeLater(() -> m.showDialog());
    final javax.swing.JComponent[] table = new javax.swing.JComponent[1];
    // The dialog is up once its tabs are found while no accounts table is visible yet; selecting
    // tab 1 then brings the table into view.
    waitFor("the settings dialog's tabs", () -> null == dropTarget() && null != tabs);
    SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
    waitFor("the accounts table", () -> null != (table[0] = dropTarget()));
    final javax.swing.JComponent t = table[0];
    final qnext.services.peernode.PeerNodeDataFlavor drag = new qnext.services.peernode.PeerNodeDataFlavor(
        new qnext.services.peernode.PeerNodeWrapper(42, "bob", "bob@example.org"));
    // Offers a single flavor, the peer-node flavor, and hands back the wrapped contact bob
    // whatever flavor is asked for.
    final java.awt.datatransfer.Transferable data = new java.awt.datatransfer.Transferable() {
      public java.awt.datatransfer.DataFlavor[] getTransferDataFlavors() {
        return new java.awt.datatransfer.DataFlavor[] {qnext.services.peernode.PeerNodeDataFlavor.getDataFlavor()};
      }
      public boolean isDataFlavorSupported(java.awt.datatransfer.DataFlavor f) { return getTransferDataFlavors()[0].equals(f); }
      public Object getTransferData(java.awt.datatransfer.DataFlavor f) { return drag; }
    };
    final boolean[] imported = new boolean[1];
    // Run with invokeLater, since the drop opens a dialog; the flag is awaited only after that
    // dialog is disposed.
    SwingUtilities.invokeLater(() -> imported[0] = t.getTransferHandler().importData(t, data));
    // The new account dialog is filled from the contact: a name bob_QMyPC and the contact's
    // e-mail.
    waitFor("the new account's dialog with the contact", () -> null != textField("bob_QMyPC"));
    assertNotNull(textField("bob@example.org"));
    SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(textField("bob_QMyPC")).dispose());
    waitFor("the drop accepted", () -> imported[0]);
    SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(t).dispose());
  }

  private static javax.swing.JOptionPane messageBox()
  {
    for (Window w : Window.getWindows()) {
      // Returns the first visible JDialog whose content pane starts with a JOptionPane, or null.
      if (w.isVisible() && w instanceof javax.swing.JDialog
          && ((javax.swing.JDialog) w).getContentPane().getComponent(0) instanceof javax.swing.JOptionPane)
        return (javax.swing.JOptionPane) ((javax.swing.JDialog) w).getContentPane().getComponent(0);
    }
    return null;
  }

  @Test
  public void aNativeErrorIsShownInAMessageBox() throws Exception
  {
    // Runs on its own thread, since reporting blocks until the box is dismissed; the thread must
    // end within five seconds of clicking OK.
    Thread shown = new Thread(() -> qnext.external.services.qnextmypc.jni.KMyPCNativeOptionPane.reportNativeError(12));
    shown.start();
    waitFor("the message box", () -> null != messageBox());
    // The box must contain the non-empty resource string 3.
    String text = qnext.external.services.qnextmypc.auth.MyPCResources.getString(3);
    assertTrue(text, text.length() > 0 && String.valueOf(messageBox().getMessage()).contains(text));
    SwingUtilities.invokeAndWait(() -> find(messageBox(), "OK").doClick());
    shown.join(5000);
    assertTrue(!shown.isAlive());
  }

  @Test
  public void theSettingsDialogsControlsReachTheModel() throws Exception
  {
    final MyPCManager m = manager();
    SwingUtilities.invokeLater(() -> m.showDialog());
    final String enable = "Enable remote access to this computer";
    // Waits for the first page: the enable checkbox is shown, no accounts table is visible, and
    // the tabs have been found.
    waitFor("the settings page", () -> null != button(enable) && null == dropTarget() && null != tabs);
    assertEquals("Settings", tabs.getTitleAt(0));
    // Each click of the checkbox must flip attribute 1, false then true again.
    SwingUtilities.invokeAndWait(() -> button(enable).doClick());
    assertEquals(Boolean.FALSE, model().getAttribute(1));
    SwingUtilities.invokeAndWait(() -> button(enable).doClick());
    assertEquals(Boolean.TRUE, model().getAttribute(1));
    SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
    waitFor("the accounts page", () -> null != button("Add"));
    // Clicking Add opens a dialog, so it goes through invokeLater to keep the test thread free.
    SwingUtilities.invokeLater(() -> button("Add").doClick());
    final String chosen = "Only the applications chosen next";
    waitFor("the new account's page", () -> null != button(chosen));
    SwingUtilities.invokeAndWait(() -> button(chosen).doClick());
    // Choosing only specific applications must enable Next.
    assertTrue("on to the applications", button("Next >").isEnabled());
    SwingUtilities.invokeAndWait(() -> {
      SwingUtilities.getWindowAncestor(button(chosen)).dispose();
      SwingUtilities.getWindowAncestor(tabs).dispose();
    });
    // Cleared so a later search does not reuse this disposed dialog's tabs.
    tabs = null;
  }
}
