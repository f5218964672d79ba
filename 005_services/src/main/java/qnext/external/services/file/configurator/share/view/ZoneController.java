/*
 * Operations a share view calls on its controller: file drops go to addFiles, the Delete and F5
 * keys to removeSelected and refreshItems, and getDisplayFlags feeds the popup menu's view mode.
 */
package qnext.external.services.file.configurator.share.view;

import java.io.File;

public interface ZoneController {
	public static final int SIZE_SMALL = 1;
	public static final int SIZE_MEDIUM = 2;
	public static final int SIZE_LARGE = 3;

	public static final int STYLE_SINGLE = 1;
	public static final int STYLE_MULTI = 2;
	public static final int STYLE_TREE = 3;

	void setActive(boolean active);

	void removeSelected();

	void clearAll();

	void addFiles(File[] files);

	void refreshItems();

	void setItemState(int index, boolean state);

	void reload();

	void selectItem(int index);

	int getDisplayFlags();

	SharedItem lookupItem(SharedItem sharedItem, String relativePath);
}
