package qnext.external.services.sphoto.core.cell.skin;

import qnext.external.services.common.gui.skin.SkinIds;

/**
 * Ids shared by the photo skins: each is the frame prefix given by getPrefix followed by the
 * component name.
 */
public abstract class BaseSkinIds extends SkinIds
{
	/**
	 * These are set while this class's fields are initialized, before the subclass's fields are.
	 * getPrefix must not read subclass fields.
	 */
	public final String scrollPaneId = getPrefix() + "ScrollPane";
	public final String tableId = getPrefix() + "Table";

	/**
	 * @return the root id of the frame followed by a dot
	 */
	protected abstract String getPrefix();
}
