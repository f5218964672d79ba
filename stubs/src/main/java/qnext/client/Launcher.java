package qnext.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Stand-in for the host client: the start. With no argument it lists the zones of the zone table
 * in a window, each under the name and icon that its own classes announce (a zone whose classes are
 * not built shows as not available); with a zone's name it opens that zone. Opening a zone prints
 * the address of the web pages.
 */
public class Launcher
{
  public static void main(String[] args) throws Exception
  {
    if (args.length > 0 && args[0].trim().length() > 0) {
      open(args[0].trim());
      return;
    }
    final Map<String, Map<String, String>> zones = ZoneHost.readZones();
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        final DefaultListModel<String> model = new DefaultListModel<String>();
        final Map<String, Object[]> shown = new HashMap<String, Object[]>();
        for (Map.Entry<String, Map<String, String>> e : zones.entrySet()) {
          model.addElement(e.getKey());
          Object name = announced(e.getValue(), "getName");
          shown.put(e.getKey(), new Object[] {
              (null == name ? e.getKey() : name) + (ZoneHost.isAvailable(e.getValue()) ? "" : " (not available)"),
              announced(e.getValue(), "getConfigurationIcon") });
        }
        final JList<String> list = new JList<String>(model);
        list.setCellRenderer(new DefaultListCellRenderer() {
          public Component getListCellRendererComponent(JList<?> l, Object zone, int i, boolean selected, boolean focus) {
            super.getListCellRendererComponent(l, shown.get(zone)[0], i, selected, focus);
            setIcon((Icon) shown.get(zone)[1]);
            return this;
          }
        });
        final JFrame f = new JFrame("Zones");
        final Runnable open = new Runnable() {
          public void run() {
            String zone = list.getSelectedValue();
            if (null == zone || !ZoneHost.isAvailable(zones.get(zone))) return;
            try {
              open(zone);
            } catch (Exception ex) {
              ex.printStackTrace();
              JOptionPane.showMessageDialog(f, String.valueOf(ex), "Zones", JOptionPane.ERROR_MESSAGE);
            }
          }
        };
        list.addMouseListener(new MouseAdapter() {
          public void mouseClicked(MouseEvent e) { if (e.getClickCount() == 2) open.run(); }
        });
        JButton button = new JButton("Open");
        button.addActionListener(e -> open.run());
        f.getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        f.getContentPane().add(button, BorderLayout.SOUTH);
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setSize(320, 300);
        f.setVisible(true);
      }
    });
  }

  /** Opens the zone and prints the address of the web pages. */
  static void open(String zone) throws Exception
  {
    ZoneHost.open(zone, true);
    System.out.println(zone + ": web pages at " + ZoneHost.getWebBase());
  }

  /**
   * What the zone's own classes announce to the host's zone list through the getter (the
   * configuration's first, then the server's, HTTP application's, live-zone extension's, panel's);
   * null where none of them declares it.
   */
  static Object announced(Map<String, String> keys, String getter)
  {
    for (String key : new String[] { "config", "server", "http", "live", "panel" }) {
      if (!keys.containsKey(key)) continue;
      try {
        Class<?> c = Class.forName(keys.get(key));
        if (c.getMethod(getter).getDeclaringClass().getName().startsWith("qnext.external.")) {
          return c.getMethod(getter).invoke(c.getDeclaredConstructor().newInstance());
        }
      } catch (Throwable t) {
        // not built, or no such getter: the next class
      }
    }
    return null;
  }
}
