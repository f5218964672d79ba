/*
 * Renders NamedItems using BaseAPI for tool tips and icons, and the SkinAPI derived from it for
 * colors. Borders come from two static borders shared by all instances. A lookup that finds
 * nothing logs a warning and returns null.
 */
package qnext.external.services.ui.renderer;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.border.Border;

import qnext.external.services.logging.AppLogger;
import qnext.external.services.logging.AppLogger.LogLevel;
import qnext.external.services.ui.model.NamedItem;
import qnext.external.services.ui.dialog.CellSizes;
import qnext.external.services.ui.swing.border.BorderStyles;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

public class DefaultCellRenderer implements CellRenderer {
  protected final BaseAPI baseAPI;
  private final SkinAPI skinAPI;

  private static final Border cellFocusBorder = BorderStyles.getCellFocusBorder();
  private static final Border cellNoFocusBorder = BorderStyles.getNoFocusBorder();

  public DefaultCellRenderer(BaseAPI baseAPI) {
    if (null == baseAPI) {
      throw new NullPointerException("BaseAPI");
    }
    
    this.baseAPI = baseAPI;
    // A BaseAPI from which CellSizes.toSkinApi gets no SkinAPI is refused here, so getColor never
    // works with a null skinAPI.
    this.skinAPI = CellSizes.toSkinApi(baseAPI);
    
    if (null == skinAPI) {
      throw new IllegalArgumentException("Cannot get SkinAPI - Invalid base API");
    }
  }
  
  
  public String getItemName(NamedItem item) {
    return item.getName();
  }

  
  public String getToolTip(NamedItem item) {
    String toolTip;
    
    // Web items, which have negative ids, get "name [id]", for example "Ann [-7]"; desktop items
    // ask BaseAPI for the peer tool tip.
    if(item.isWeb()) {
			toolTip = getItemName(item) + " [" + item.getId() + ']';
		} else {
			toolTip = baseAPI.getPeerToolTip(item.getId()); 
		}

    return toolTip;
  }

  
  public Icon getIcon(NamedItem item, int sizeRequest) {
    return CellSizes.getIcon(baseAPI, item.getId(), sizeRequest);
  }

  
  public Color getColor(String uid) {
    Color color = skinAPI.getSkin().resolveColor(uid, null);
    
    if (null == color) {
      AppLogger.log("Cannot find color with uid: " + uid, LogLevel.WARNING, false);
    }
    
    return color;
  }

  
  public Border getBorder(String uid) {
    Border border;

    // Only FOCUS_BORDER_KEY and NO_FOCUS_BORDER_KEY are known; any other key gives null and a
    // warning.
    if (uid.equals(CellStyleSource.FOCUS_BORDER_KEY)) {
      border = cellFocusBorder;
    } else if (uid.equals(CellStyleSource.NO_FOCUS_BORDER_KEY)) {
      border = cellNoFocusBorder;
    } else {
      border = null;
      AppLogger.log("Cannot find border with uid: " + uid, LogLevel.WARNING, false);
    }
    
    return border;
  }
}
