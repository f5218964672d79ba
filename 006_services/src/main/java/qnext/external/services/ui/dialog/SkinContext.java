package qnext.external.services.ui.dialog;

import com.qnext.skin.SkinFrame;

import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.JFrame;

import qnext.external.services.ui.menu.dialog.QueryHandler;
import qnext.external.services.ui.menu.dialog.SkinPanel;
import qnext.services.api.SkinAPI;

/** 
 * Binds the parts of one skin view: its skin API, the window it belongs to, the holder of its
 * layout, the panel it is shown in and the controller of its actions.
 */
public class SkinContext {
  private final FrameHolder holder;
  private SkinAPI skinApi;
  private JFrame frame;
  /**
   * Package-private: FrameHolder reads it directly when it has no dialog of its own.
   */
  SkinFrame skinFrame;
  private JComponent content;
  private QueryHandler controller;

  public SkinContext(FrameHolder holder) {
    this.holder = holder;
  }

  public void attach(SkinAPI api) {
    this.skinApi = api;
  }

  /** The panel the view is shown in. */
  public void attach(JComponent panel) {
    this.content = panel;
  }

  /** The layout panel the view is shown in. */
  public void attach(SkinPanel layout) {
    // The layout's content panel is taken now; a later change there is not followed.
    this.content = layout.getContent();
  }

  public void attach(JFrame frame) {
    this.frame = frame;
  }

  public void attach(SkinFrame frame) {
    this.skinFrame = frame;
  }

  /** The controller receiving the actions of the view's buttons. */
  public void attach(QueryHandler handler) {
    this.controller = handler;
    // Links the handler back so it can check that actions come from this view's content.
    handler.setContext(this);
  }

  public SkinAPI getSkinAPI() {
    return skinApi;
  }

  /** The application frame owning the view's windows. */
  public Frame getFrame() {
    // A given JFrame wins over the skin frame's; null when neither is attached.
    return null != frame ? frame : null != skinFrame ? skinFrame.getFrame() : null;
  }

  public FrameHolder getFrameHolder() {
    return holder;
  }

  public JComponent getContent() {
    return content;
  }

  public QueryHandler getController() {
    return controller;
  }

  /** The skin window of the view: its dialog, else the one given, else the one it is shown in. */
  public SkinFrame getSkinFrame() {
    return holder.getSkinFrame();
  }
}
