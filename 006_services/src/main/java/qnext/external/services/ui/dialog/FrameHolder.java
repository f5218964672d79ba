package qnext.external.services.ui.dialog;

import com.qnext.skin.ComponentAttributes;
import com.qnext.skin.SkinDialog;
import com.qnext.skin.SkinFrame;
import com.qnext.skin.SkinWindow;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.UIManager;

import qnext.services.api.SkinAPI;

/** 
 * Owns the skin window of a view: its layout frame shown in the content panel of the view's
 * context, or in a skin dialog of its own when the context has no content panel.
 */
public abstract class FrameHolder {
  private SkinWindow window;
  private SkinFrame skinFrame;

  /** Context binding this holder to its skin, frame and controller. */
  protected final SkinContext viewer = new SkinContext(this);

  /**
   * Font of the skin's text widgets.
   */
  public static Font getFont() {
    Font font = UIManager.getFont("TextField.font");
    // Fallback when the look and feel has no TextField.font.
    return null == font ? new Font("Dialog", Font.PLAIN, 12) : font;
  }

  /**
   * Font and colour of the cells of skin tables.
   */
  public static ComponentAttributes getTableCellAttributes() {
    return new ComponentAttributes();
  }

  /**
   * Id of the skin frame laid out by this holder.
   */
  protected abstract String getFrameId();

  /**
   * Reads the skin file holding the frame, if it is not read yet.
   */
  protected abstract void loadSkin(SkinAPI api);

  public SkinContext getViewer() {
    return viewer;
  }

  /**
   * The skin window of the frame, built on first use.
   */
  protected SkinWindow getDisplay() {
    if (null == window) {
      SkinAPI api = viewer.getSkinAPI();
      // The skin file is read before the frame is looked up by id, in both branches.
      loadSkin(api);
      JComponent content = viewer.getContent();
      // Without a content panel the view gets a dialog of its own, owned by the context's frame,
      // which may be null.
      if (null == content) {
        Frame owner = viewer.getFrame();
        SkinDialog dialog = new SkinDialog(api.getSkin(), viewer.getController(), owner, getFrameId(), false);
        window = dialog.getSkinContentPane();
        skinFrame = dialog;
      } else {
        window = new SkinWindow(api.getSkin(), getFrameId(), viewer.getController());
        // The content panel's layout is replaced so the window fills its centre.
        content.setLayout(new BorderLayout());
        content.add(window, BorderLayout.CENTER);
        content.revalidate();
      }
    }
    return window;
  }

  public SkinFrame getSkinFrame() {
    // The window is built first so that skinFrame is set when a dialog is used.
    getDisplay();
    if (null != skinFrame) {
      return skinFrame;
    }
    return null != viewer.skinFrame ? viewer.skinFrame : SkinWindow.getSkinFrame(window);
  }

  public JComponent getComponent() {
    return getDisplay();
  }

  /**
   * Builds the view and makes it visible in its content panel, or in its own dialog.
   */
  public void show() {
    getDisplay().setVisible(true);
    // A dialog must itself be made visible; in a content panel, showing the window is enough.
    if (skinFrame instanceof SkinDialog) {
      ((SkinDialog) skinFrame).setVisible(true);
    }
  }
}
