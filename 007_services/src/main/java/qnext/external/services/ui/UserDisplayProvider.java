package qnext.external.services.ui;

import javax.swing.Icon;

import qnext.external.services.ui.tree.CellValue;

/**
Interface to get data and states related to user/contacts.
*/

public interface UserDisplayProvider {

    /**
    Returns the display name for the specified item.

    @param item the cell value of the node.
    @return the name information of the node.
	 */
    public abstract String getDisplayName(CellValue item);

    /**
    Returns a tool tip text describing the specified contact.
    @param item the cell representing a remote user node.
    @return a tooltip describing the specified contact
	 */
    public abstract String getToolTip(CellValue item);

    /**
    Returns the avatar image for the specified user.
    The user is specified by passing a cell value whom's data is used to identify
    the NodeID.
    @param item the cell value associated with a user NodeID.
    @param size the requested avatar size.
    @return the avatar for specified user and size
	 */
    public Icon getAvatar(CellValue item, int size);
}
