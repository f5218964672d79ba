package qnext.client;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Stand-in for the host client: the start. With no argument it lists the zones of the zone table
 * in a window (a zone whose classes are not built shows as not available); with a zone's name it
 * opens that zone.
 */
public class Launcher
{
  public static void main(String[] args) throws Exception
  {
    if (args.length > 0 && args[0].trim().length() > 0) {
      ZoneHost.open(args[0].trim(), true);
      return;
    }
    final Map<String, Map<String, String>> zones = ZoneHost.readZones();
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        final DefaultListModel<String> model = new DefaultListModel<String>();
        for (Map.Entry<String, Map<String, String>> e : zones.entrySet()) {
          model.addElement(e.getKey() + (ZoneHost.isAvailable(e.getValue()) ? "" : " (not available)"));
        }
        final JList<String> list = new JList<String>(model);
        final JFrame f = new JFrame("Zones");
        final Runnable open = new Runnable() {
          public void run() {
            String zone = list.getSelectedValue();
            if (null == zone || zone.endsWith(")")) return;
            try {
              ZoneHost.open(zone, true);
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
}
