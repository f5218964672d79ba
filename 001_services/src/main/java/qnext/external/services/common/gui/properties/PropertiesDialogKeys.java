/*
 * Constant keys naming the properties dialog and its controls; each control key is DIALOG_NAME, a
 * dot and a control suffix.
 */
package qnext.external.services.common.gui.properties;

import qnext.external.services.common.gui.skin.SkinKeys;

public class PropertiesDialogKeys extends SkinKeys 
{
  //------------------------------------------------------------------------------
  //  PropertiesDialog Globals
  //------------------------------------------------------------------------------
  public static final String DIALOG_NAME                = "PROPERTIES_DLG";

  //------------------------------------------------------------------------------
  //  PropertiesDialog Control Keys
  //------------------------------------------------------------------------------
  static final String PREFIX                       = DIALOG_NAME + ".";
  /**
   * TABLE, for example, is "PROPERTIES_DLG.Table"; PropertiesDialog passes these keys to
   * findControl, so they must match the control names exactly, including case.
   */
  public static final String TABLE                 = PREFIX + "Table";
  public static final String FILE_NAME_LABEL       = PREFIX + "FileName.Label";
  public static final String IMAGE                 = PREFIX + "image";
  public static final String OK_BUTTON             = PREFIX + "OK.button";
  public static final String CANCEL_BUTTON         = PREFIX + "Cancel.button";
  public static final String UPDATE_BUTTON         = PREFIX + "Update.button";
  
}
