package qnext.external.services.ui.skin;

import qnext.services.api.SkinAPI;

/** 
 * Object that reads its strings from the skin.
 */
public interface SkinAware {

  SkinAPI getSkinAPI();

  /**
   * Returns the text the skin holds under this id.
   */
  String getSkinString(Integer id);
}
