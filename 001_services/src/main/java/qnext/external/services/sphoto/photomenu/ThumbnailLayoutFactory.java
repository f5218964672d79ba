package qnext.external.services.sphoto.photomenu;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

import com.qnext.skin.Skin;

import qnext.external.services.common.gui.skin.SkinUtil;
import qnext.external.services.sphoto.client.gui.skin.RowLayout;

/**
 * The thumbnail cells of the skin: a selected cell is framed in the skin's border colour, a
 * highlighted one in a lighter tone of it, and a movie keeps a dark frame; all have the same width
 * so the photo does not move when the state changes.
 */
public class ThumbnailLayoutFactory extends RowLayout
{
	private static final int WIDTH = 2;

	private final Color selectedColor;

	public ThumbnailLayoutFactory(Skin skin)
	{
		// With no skin, or no such colour in it, the fixed colour below is used.
		Color color = (null == skin) ? null : SkinUtil.getColor(skin, "IZONE.BORDER.COLOR");
		selectedColor = (null == color) ? new Color(81, 139, 200) : color;
	}

	public Border getBorder(boolean selected, boolean highlighted, boolean movie)
	{
		if(selected)
		{
			// Selected wins over highlighted, and highlighted over movie.
			return BorderFactory.createLineBorder(selectedColor, WIDTH);
		}
		if(highlighted)
		{
			// brighter() returns a colour already at full brightness unchanged (white, for one),
			// and highlighted then looks the same as selected.
			return BorderFactory.createLineBorder(selectedColor.brighter(), WIDTH);
		}
		if(movie)
		{
			return BorderFactory.createLineBorder(Color.DARK_GRAY, WIDTH);
		}
		return BorderFactory.createEmptyBorder(WIDTH, WIDTH, WIDTH, WIDTH);
	}
}
