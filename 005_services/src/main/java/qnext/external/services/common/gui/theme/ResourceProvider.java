package qnext.external.services.common.gui.theme;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.border.Border;
import javax.swing.text.AttributeSet;

/**
 * Central repository for application resource data.
 * Handles theme-specific items such as colors, borders,
 * images and text styles.
 */
public interface ResourceProvider extends StringProvider
{
	// Default resource names (defined as constants for convenience)

	/** Resource UID for defaulting a color value */
	public static final String DEFAULT_COLOR_UID = "IDC_DEFAULT";

	/** Resource UID for getting the alternate color value */
	public static final String ALTERNATE_ROW_COLOR_UID = "Service.Color.List.Alternate";

	/** Resource UID for defaulting a Border */
	public static final String DEFAULT_BORDER_UID = "IDB_DEFAULT";

	/** Resource UID for focused component borders */
	public static final String FOCUS_BORDER_UID = "Border.Cell.Focus";

	/** Resource UID for unfocused component borders */
	public static final String NO_FOCUS_BORDER_UID = "Border.Cell.NoFocus";

	/** Resource UID for editable component borders */
	public static final String INPUT_BORDER_UID = "Border.Input";

	/** Resource UID for the small closed folder icon */
	public static final String FOLDER_CLOSED_SMALL_ICON_UID = "Image.Folder.Closed.Small";

	/** Resource UID for the large closed folder icon */
	public static final String FOLDER_CLOSED_LARGE_ICON_UID = "Image.Folder.Closed.Large";

	/** Resource UID for the small file icon */
	public static final String FILE_SMALL_ICON_UID = "Image.File.Small";

	/** Resource UID for the large file icon */
	public static final String FILE_LARGE_ICON_UID = "Image.File.Large";

	/** Resource UID for the default style */
	public static final String DEFAULT_STYLE_UID = "IDA_DEFAULT";

	/**
	 * Returns the color for this UID.
	 * @param uidColor to look for in the tables.
	 * @return color for this UID, may be null.
	 */
	Color getColor(String uidColor);

	/**
	 * Returns the border for this UID.
	 * @param uidBorder to look for in the tables.
	 * @return Border for this UID, may be null.
	 */
	Border getBorder(String uidBorder);

		/**
		 * Returns the Icon for this UID.
		 * @param uidIcon to look for in the tables.
		 * @return Icon for this UID, may be null.
		 */
	Icon getIcon(String uidIcon);

	/**
	 * Returns the Style for this UID.
	 * @param uidStyle to look for in the tables.
	 * @return Style for this UID, may be null.
	 */
	AttributeSet getStyle(String uidStyle);
}
