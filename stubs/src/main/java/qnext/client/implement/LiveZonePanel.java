package qnext.client.implement;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Stand-in for the host client: an open instance of a live zone, with the panel it is shown in.
 */
public class LiveZonePanel
{
  private final JPanel zonePanel = new JPanel(new java.awt.BorderLayout());

  /** The window of this instance, once the host shows it. */
  public JFrame frame;

  public JPanel getZonePanel()
  {
    return zonePanel;
  }

  public String getName()
  {
    return getClass().getSimpleName();
  }

  public void close()
  {
    if (null != frame) frame.dispose();
  }
}
