package qnext.external.services.ui.dialog;

import javax.swing.JComponent;

/** 
 * A view built from a skin: its component, the holder of its frame and its context.
 */
public interface SkinViewer {

  JComponent getComponent();

  FrameHolder getFrameHolder();

  SkinContext getContext();

  ViewerState getState();

  void setState(ViewerState state);
}
