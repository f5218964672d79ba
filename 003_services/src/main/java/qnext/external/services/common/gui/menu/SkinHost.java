package qnext.external.services.common.gui.menu;

import qnext.external.services.common.gui.Refreshable;
import qnext.services.api.SkinAPI;

/**
 * Refers to display resources used by
 * BaseController, provides ability to localize
 * texts in view.
 */
public interface SkinHost extends Refreshable {

  /**
   * Node that contains controlled area of layout.
   */
  public PaneProvider getLayout();

  public SkinAPI getSkinApi();

  /**
   * Looks up a localized text by resource id.
   */
  public String getString(final Integer id);
  public BusyHandler getModel();
  public void setModel(final BusyHandler model);
  public SkinContext getSkinContext();

}
