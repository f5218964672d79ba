/*
 * Holds the parts of one skin view, namely skin API, skin frame, frame, dialog, content pane,
 * layout and application callback, each behind a write-once setter. Getters return whatever has
 * been set, or null before that; getSkin and getString go through the skin API and so need
 * setSkinApi first, or they throw NullPointerException.
 */
package qnext.external.services.common.gui.menu;

import com.qnext.skin.Skin;
import com.qnext.skin.SkinFrame;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

import qnext.services.api.SkinAPI;

public class SkinContext {
  
  private SkinAPI skinApi;
  private SkinFrame skinFrame;
  private JFrame frame;
  private JDialog dialog;
  private JComponent contentPane;
  
  private PaneProvider layout;
  private AbstractApplicationCallback callback;
  
  public SkinAPI getSkinApi() {
    return skinApi;
  }

  public Skin getSkin() {
    return skinApi.getSkin();
  }

  public String getString(Integer id) {
    return ResourceStrings.getString(getSkinApi(), id);
  }
  
  public SkinFrame getSkinFrame() {
    return skinFrame;
  }
  
  public JFrame getFrame() {
    return frame;
  }
  
  public JDialog getDialog() {
    return dialog;
  }

  public JComponent getContentPane() {
    return contentPane;
  }

  public PaneProvider getLayout() {
    return layout;
  }
  
  public AbstractApplicationCallback getCallback() {
    return callback;
  }

  // Definition of setters

  public void setSkinApi(SkinAPI skinApi) throws IllegalStateException {
    // Every setter follows this rule: it throws IllegalStateException once its field is non-null,
    // while passing null leaves the field unset so it can still be set later.
    if (null != this.skinApi) {
      throw new IllegalStateException("SkinAPI is set alredy");
    }
    this.skinApi = skinApi;
  }
  
  public void setSkinFrame(SkinFrame skinFrame) {
    if (null != this.skinFrame) {
      throw new IllegalStateException("SkinFrame is set alredy");
    }
    this.skinFrame = skinFrame;
  }

  public void setFrame(JFrame frame) throws IllegalStateException {
    if (null != this.frame) {
      throw new IllegalStateException("Frame is set alredy");
    }
    this.frame = frame;
  }
  
  public void setDialog(JDialog dialog) {
    if (null != this.dialog) {
      throw new IllegalStateException("Frame is set alredy");
    }
    this.dialog = dialog;
  }

  public void setContentPane(JComponent contentPane) {
    if (null != this.contentPane) {
      throw new IllegalStateException("ContentPane is set alredy");
    }
    this.contentPane = contentPane;
  }

  /**
   * Package-private, so only classes in this package can attach the layout.
   */
  void setLayout(PaneProvider layout) throws IllegalStateException {
    if (null != this.layout) {
      throw new IllegalStateException("SkinLayout is set alredy");
    }
    this.layout = layout;
  }
  
  /**
   * Once set, the callback is returned by getCallback for the rest of this context's life, since
   * no setter can replace it.
   */
  public void setCallback(AbstractApplicationCallback callback) throws IllegalStateException {
    if (null != this.callback) {
      throw new IllegalStateException("ApplicationCallback is set alredy");
    }
    this.callback = callback;
  }




}
