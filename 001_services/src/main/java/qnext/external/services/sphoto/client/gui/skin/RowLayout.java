package qnext.external.services.sphoto.client.gui.skin;

import javax.swing.border.Border;

/**
 * How the cells of a thumbnail row are drawn: the border of a cell by its state.
 */
public abstract class RowLayout
{
	public abstract Border getBorder(boolean selected, boolean highlighted, boolean movie);
}
