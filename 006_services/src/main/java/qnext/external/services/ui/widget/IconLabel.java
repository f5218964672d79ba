package qnext.external.services.ui.widget;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Label showing one icon in a cell of a list or table.
 */
public class IconLabel extends JLabel {

  private JComponent hostComponent;

  public IconLabel(Dimension size) {
    setPreferredSize(size);
    setHorizontalAlignment(CENTER);
  }

  /**
   * The list or table the label paints for; its enabled state greys the icon.
   */
  public void setHostComponent(JComponent host) {
    this.hostComponent = host;
  }

  public void showIcon(Icon icon) {
    setIcon(icon);
    // The host's state is read on every call, so a host disabled after setHostComponent greys the
    // next icon shown. With no host the label stays enabled.
    setEnabled(null == hostComponent || hostComponent.isEnabled());
  }
}
