package qnext.external.services.ui;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.border.Border;
import javax.swing.text.AttributeSet;

/**
The interface dedicated for the service related User interface specific resources.
The most used resources used within a resource provider, like strings, icons and borders.
It groups resource access within a single interface.
<br><br>
Each resource provider should at least provide access to the default resources
identified by the resource specific UIDs defines as static public immutable
constants within this interface.
*/

public interface UIResources extends StringResources {
    /**
	 * Uid of default color
	 */
    public static final String KEY_DEFAULT_COLOR = "IDC_DEFAULT";
    /**
	 * Uid of alternate color
	 */
    public static final String KEY_ALTERNATE_COLOR = "Service.Color.List.Alternate";
    /**
	 * Uid of default border
	 */
    public static final String KEY_DEFAULT_BORDER = "IDB_DEFAULT";
    /**
	 * Uid of cell focus border
	 */
    public static final String KEY_CELL_FOCUS_BORDER = "Border.Cell.Focus";
    /**
	 * Uid of no focus cell border
	 */
    public static final String KEY_CELL_NO_FOCUS_BORDER = "Border.Cell.NoFocus";
    /**
	 * Uid of input border
	 */
    public static final String KEY_INPUT_BORDER = "Border.Input";
    /**
	 * Uid of small closed folder icon
	 */
    public static final String KEY_FOLDER_CLOSED_SMALL_ICON = "Image.Folder.Closed.Small";
    /**
	 * Uid of large closed folder icon
	 */
    public static final String KEY_FOLDER_CLOSED_LARGE_ICON = "Image.Folder.Closed.Large";
    /**
	 * Uid of small file icon
	 */
    public static final String KEY_FILE_SMALL_ICON = "Image.File.Small";
    /**
	 * Uid of large file icon
	 */
    public static final String KEY_FILE_LARGE_ICON = "Image.File.Large";
    /**
	 * Uid of default style
	 */
    public static final String KEY_DEFAULT_STYLE = "IDA_DEFAULT";

    /**
     * Returns the default color for the specified color resource uid.
     * If the color is not defined by any means the default color can be accessed
     * by using the KEY_DEFAULT_COLOR Uid.
     *@param uidColor the uid of the color resource
	 */
    public abstract Color getColor(String uidColor);

    /**
     * Returns the border associated to the specified uid.
     * If the border is not defined by any means the default border can be
     * accessed by using the KEY_DEFAULT_BORDER Uid.
     * 
     *@param uidBorder the UID of the border resource.
	 */
    public abstract Border getBorder(String uidBorder);

    /**
     * Returns the icon for the specified uid.
     * 
     *@param uidIcon the UID of the icon resource.
	 */
    public abstract Icon getIcon(String uidIcon);

    /**
     * Returns the attribute set for the specified uid.
     * 
     *@param uidStyle the UID of the style resource.
	 */
    public abstract AttributeSet getStyle(String uidStyle);
}
