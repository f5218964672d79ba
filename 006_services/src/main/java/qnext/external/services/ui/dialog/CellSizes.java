package qnext.external.services.ui.dialog;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

/** 
 * Helpers of skinned views: the event thread, the skin of an API, text fitting, icons and keys.
 */
public final class CellSizes {
  private static final String ELLIPSIS = "...";

  private CellSizes() {
  }

  /**
   * Runs the task on the event thread and waits for it.
   */
  public static void runOnEventThread(Runnable task) {
    if (SwingUtilities.isEventDispatchThread()) {
      // Run directly on the event thread, where invokeAndWait throws an Error.
      task.run();
    } else {
      try {
        SwingUtilities.invokeAndWait(task);
      } catch (InterruptedException e) {
        // The interrupt flag is restored and the method returns without waiting; the task may
        // still run later.
        Thread.currentThread().interrupt();
      } catch (InvocationTargetException e) {
        // A failure of the task reaches the caller's thread wrapped in IllegalStateException.
        throw new IllegalStateException(e.getCause());
      }
    }
  }

  public static void invokeLater(Runnable task) {
    SwingUtilities.invokeLater(task);
  }

  public static SkinAPI toSkinApi(BaseAPI api) {
    return api.skin;
  }

  /**
   * Makes the skin read its string table.
   */
  public static void loadStringTable(BaseAPI api) {
    api.skin.getSkin();
  }

  /**
   * The text, cut with an ellipsis to the label's width when the label is laid out.
   */
  public static String fitText(JLabel label, String text) {
    int width = label.getWidth() - label.getInsets().left - label.getInsets().right;
    FontMetrics metrics = label.getFontMetrics(label.getFont());
    // A label not laid out yet, width 0 or less, gets the full text.
    if (width <= 0 || metrics.stringWidth(text) <= width) {
      return text;
    }
    int end = text.length();
    // Drops one character at a time from the end. If not even the ellipsis alone fits, end reaches
    // 0 and "..." is returned.
    while (end > 0 && metrics.stringWidth(text.substring(0, end) + ELLIPSIS) > width) {
      end--;
    }
    return text.substring(0, end) + ELLIPSIS;
  }

  /**
   * Icon of the peer of the id; the stand-in host has none, so null.
   */
  public static Icon getIcon(BaseAPI api, int id, int size) {
    return null;
  }

  /**
   * Size of the icons of cells of the given height.
   */
  public static Dimension getIconSize(int cellHeight) {
    return new Dimension(cellHeight, cellHeight);
  }

  /**
   * Binds a focus move to the key: slots 0 and 3 move to the next component, 1 and 2 to the
   * previous one.
   */
  public static void bindKeyStroke(final JComponent component, final int slot, KeyStroke key) {
    String name = "focusMove" + slot;
    component.getInputMap(JComponent.WHEN_FOCUSED).put(key, name);
    component.getActionMap().put(name, new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        if (0 == slot || 3 == slot) {
          component.transferFocus();
        } else {
          component.transferFocusBackward();
        }
      }
    });
  }
}
