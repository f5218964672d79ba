package qnext.client.http;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the host client's browser: opens a web page that holds an applet, and runs that
 * applet from the class path in a frame with the page's parameters (&lt;param name value&gt;), its
 * code base being the page's address.
 */
public final class AppletPage
{
  private AppletPage()
  {
  }

  /**
   * Logs in to the HTTP application through the host's web login, as a browser user would, and opens
   * the page it leads to; a refused login is shown with its code.
   */
  public static void login(String application)
  {
    javax.swing.JTextField user = new javax.swing.JTextField(16);
    javax.swing.JPasswordField password = new javax.swing.JPasswordField(16);
    Object[] form = { "User", user, "Password", password };
    if (javax.swing.JOptionPane.OK_OPTION != javax.swing.JOptionPane.showConfirmDialog(null, form,
        "Log in to " + application, javax.swing.JOptionPane.OK_CANCEL_OPTION)) return;
    try {
      java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(qnext.client.ZoneHost.getWebBase() + "login")
          .openConnection();
      c.setInstanceFollowRedirects(false);
      c.setDoOutput(true);
      try (java.io.OutputStream out = c.getOutputStream()) {
        out.write(("app=" + application + "&user=" + java.net.URLEncoder.encode(user.getText(), "UTF-8") + "&password="
            + java.net.URLEncoder.encode(new String(password.getPassword()), "UTF-8")).getBytes("UTF-8"));
      }
      String to = c.getHeaderField("Location");
      if (null == to || to.contains("error=")) {
        javax.swing.JOptionPane.showMessageDialog(null, "Login refused: " + to, application,
            javax.swing.JOptionPane.ERROR_MESSAGE);
        return;
      }
      open(new URL(new URL(qnext.client.ZoneHost.getWebBase()), to));
    } catch (Exception e) {
      e.printStackTrace();
      javax.swing.JOptionPane.showMessageDialog(null, String.valueOf(e), application, javax.swing.JOptionPane.ERROR_MESSAGE);
    }
  }

  /** Reads the page, starts its applet in a frame and returns the applet. */
  @SuppressWarnings("removal")
  public static Applet open(final URL page) throws Exception
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try (InputStream in = page.openStream()) {
      in.transferTo(b);
    }
    String html = b.toString("UTF-8");
    Matcher code = Pattern.compile("<applet[^>]*code=\"([^\"]+)\"[^>]*width=\"(\\d+)\"[^>]*height=\"(\\d+)\"").matcher(html);
    if (!code.find()) throw new IllegalArgumentException("No applet in " + page);
    final Map<String, String> params = new HashMap<String, String>();
    Matcher p = Pattern.compile("<param name=\"([^\"]+)\" value=\"([^\"]*)\">").matcher(html);
    while (p.find()) params.put(p.group(1).toUpperCase(), p.group(2));
    final Applet applet = (Applet) Class.forName(code.group(1)).getDeclaredConstructor().newInstance();
    applet.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return page; }
      public URL getCodeBase() { return page; }
      public String getParameter(String name) { return params.get(name.toUpperCase()); }
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int width, int height) { }
    });
    final Frame frame = new Frame(page.toString());
    frame.add(applet);
    frame.setSize(Math.min(Integer.parseInt(code.group(2)), 1024), Math.min(Integer.parseInt(code.group(3)), 768));
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        applet.stop();
        applet.destroy();
        frame.dispose();
      }
    });
    applet.init();
    frame.setVisible(true);
    applet.start();
    return applet;
  }
}
