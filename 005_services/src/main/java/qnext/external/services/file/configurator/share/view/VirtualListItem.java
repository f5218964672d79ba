/*
 * Wraps one KFSFolderVirtual as a displayable shared item. create() inspects the system path once
 * to produce two icons, three text columns and a tooltip. Afterwards, updatePermission and
 * renameTo change the wrapped folder and refresh only the tooltip or the name column.
 * setPermission is a check and sets nothing: it accepts any permission set for a directory, and
 * for anything else only a set with neither upload nor overwrite.
 */
package qnext.external.services.file.configurator.share.view;

import com.qnext.utility.Toolbox;

import java.awt.Dimension;
import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import qnext.external.services.logging.DebugLog;
import qnext.external.services.file.common.data.config.KFSFolderVirtual;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.permission.KFSPermission;
import qnext.external.services.lib.external.util.DateFormatter;
import qnext.external.services.lib.external.util.path.SystemPath;

import sun.awt.shell.ShellFolder;

final class VirtualListItem implements SharedItem {

	private static final int ICON_INDEX_SMALL = 0;
	private static final int ICON_INDEX_LARGE = 1;
	private static final String LINE_SEPARATOR = "\n";
	private static final String DATE_FORMAT = "MMMM d, yyyy";

	private final KFSFolderVirtual virtualFolder;
	private final boolean editable;
	private final boolean directory;
	private final Icon icons[] = new Icon[2]; // 0 : small, 1 : large
	/**
	 * Column 0 holds the name and is overwritten by renameTo; columns 1 and 2 stay as create()
	 * computed them.
	 */
	private final String[] columns;
	/**
	 * Not final, because updatePermission rebuilds the tooltip whenever the permission changes.
	 */
	private String tooltip;

	private VirtualListItem(final KFSFolderVirtual virtualFolder, final boolean editable,
			final boolean directory, final String[] columns, final Icon smallIcon, final Icon largeIcon, final String tooltip) {
		this.virtualFolder = virtualFolder;
		this.directory = directory;
		this.editable = editable;
		this.icons[ICON_INDEX_SMALL] = smallIcon;
		this.icons[ICON_INDEX_LARGE] = largeIcon;
		this.tooltip = tooltip;
		this.columns = columns;
	}

	// >>>> INTERFACE CellData
	public String[] getTexts() {
		return this.columns;
	}

	public String getText() {
		return this.tooltip;
	}

	/**
	 * A null size, or one with both sides below 32, gives the small icon. For example, 52x52
	 * returns the large icon and 24x22 the small one.
	 */
	public Icon getIcon(final Dimension size) {
		final int indexIcon = (null != size) && ((size.width >= 32) || (size.height >= 32))
			? ICON_INDEX_LARGE
			: ICON_INDEX_SMALL;
		return this.icons[indexIcon];
	}
	// <<<< INTERFACE CellData

	// >>>> INTERFACE SharedItem
	public boolean isRenamable() {
		// Requires both an editable system path and a directory.
		return this.editable && this.directory;
	}

	public boolean setPermission(final KFSPermission permissionSet) {
		// Changes nothing and only reports whether the set may apply to this item. A directory
		// accepts any set; a file accepts a set only if it grants neither upload nor overwrite.
		return this.directory || (!permissionSet.canUpload() && !permissionSet.canOverwrite());
	}

	public SystemPath getSystemPath() {
		return this.virtualFolder.getPathSystem();
	}

	public VirtualPath getVirtualPath() {
		return this.virtualFolder.getPathVirtual();
	}

	public KFSPermission getPermission() {
		return this.virtualFolder.getPermission();
	}
	// <<<< INTERFACE SharedItem

	private static final String formatSize(final long size) {
		return Toolbox.bytesToDisplay(size, " B", " KB", " MB");
	}

	@Override
	public String toString() {
		return this.virtualFolder.toString();
	}

	boolean updatePermission(final qnext.external.services.common.gui.theme.ResourceProvider resources,
			final KFSPermission permission) {
		// The folder and tooltip change only when the set is allowed and differs from the current
		// one, so the method returns true only when something actually changed.
		if ((this.setPermission(permission)) && (false == permission.equals(this.getPermission()))) {
			this.virtualFolder.setPermission(permission);
			this.tooltip = buildTooltip(resources, this.getSystemPath(), permission);
			return true;
		}
		return false;
	}

	void renameTo(final VirtualPath newPath) {
		// A non-renamable item keeps its path and name, and a warning is logged.
		if (this.isRenamable()) {
			this.virtualFolder.setPathVirtual(newPath);
			this.columns[0] = newPath.getItemName();
		}
		else {
			DebugLog.log("Cannot change name of not editable item: " + this, DebugLog.Level.WARNING, true);
		}
	}

	KFSFolderVirtual getVirtualFolder() {
		return this.virtualFolder;
	}

	/**
	 * Tries the platform ShellFolder icon first and ignores any Throwable from that lookup. If
	 * there is no image, it falls back to a skin icon picked by directory, file or unknown, and by
	 * size.
	 */
	private static final Icon loadIcon(final ResourceProvider provider, final File file, final boolean bDirectory,
			final boolean bFile, final boolean bLarge) {
		ShellFolder shellFolder = null;
		if (file instanceof ShellFolder == false) {
			try {
				shellFolder = ShellFolder.getShellFolder(file);
			}
			catch (Throwable e) {}
		}
		else {
			shellFolder = (ShellFolder) file;
		}
		Icon icon = null;
		if (null != shellFolder) {
			final Image image = shellFolder.getIcon(bLarge);
			if (null != image) {
				icon = new ImageIcon(image, shellFolder.getFolderType());
			}
		}
		if (null == icon) {
			// load default icon
			String idIcon;
			if (bDirectory) {
				idIcon = bLarge ? "Image.Folder.Closed.Large" : "Image.Folder.Closed.Small";
			}
			else if (bFile) {
				idIcon = bLarge ? "Image.File.Large" : "Image.File.Small";
			}
			else {
				idIcon = bLarge ? ResourceProvider.UNKNOWN_ITEM_LARGE_ICON_ID : ResourceProvider.UNKNOWN_ITEM_SMALL_ICON_ID;
			}
			icon = provider.getIcon(idIcon);
		}
		return icon;
	}

	private static String buildTooltip(final qnext.external.services.common.gui.theme.ResourceProvider resources,
			final SystemPath absolutePath, final KFSPermission permission) {
		final StringBuilder buffer = new StringBuilder();
		// The tooltip is the system path, a newline, then the granted permission names joined by
		// '+'. For example, download and upload give the path, a newline, the download text, '+'
		// and the upload text. With no permission, the no-permission text is used instead.
		buffer.append(absolutePath).append(LINE_SEPARATOR);

		// append permissions assigned to icon
		final List permissions = new ArrayList(3);
		if (permission.canDownload()) {
			permissions.add(resources.getString("IDS_DOWNLOAD"));
		}
		if (permission.canUpload()) {
			permissions.add(resources.getString("IDS_UPLOAD"));
		}
		if (permission.canOverwrite()) {
			permissions.add(resources.getString("IDS_OVERWRITE"));
		}
		if (permissions.size() > 0) {
			for(int i = 0; i < permissions.size(); i++) {
				buffer.append((String) permissions.get(i));
				if (i < permissions.size() - 1) {
					buffer.append('+');
				}
			}
		}
		else {
			buffer.append(resources.getString("IDS_FSS_CFG_TT_NO_PERMISSION"));
		}

		return buffer.toString();
	}

	static final VirtualListItem create(final KFSFolderVirtual folderVirtual, final ResourceProvider resources) {
		final SystemPath systemPath = folderVirtual.getPathSystem();
		final VirtualPath virtualPath = folderVirtual.getPathVirtual();

		final File file = systemPath.getFile();
		final boolean directory = systemPath.isDirectory();
		final boolean computerShortcut = systemPath.isComputerShortcut();
		// Computer shortcuts get the folder fallback icon too, but the columns below test only
		// directory.
		final boolean root = directory || computerShortcut;
		final boolean bFile = systemPath.isFile();
		final boolean editable = systemPath.isEditable();

		// Obtain last modification date
		String dateModified = "";
		// File.lastModified returns 0 when the time is unavailable, so the date column is left
		// empty in that case.
		if(file.lastModified() != 0) {
			dateModified = DateFormatter.format(new Date(file.lastModified()), DATE_FORMAT);
		}

		Icon largeIcon = loadIcon(resources, file, root, bFile, true);
		Icon smallIcon = loadIcon(resources, file, root, bFile, false);

		// The count stays -1 when listing fails or the item is not a directory. The size adds up
		// only the direct children's lengths, without descending into subfolders.
		int itemCount = -1;
		long itemSize = 0;
		if(true == directory) {
			File[] children = null;
			try {
				children = qnext.external.services.lib.io.file.FileOperations.listFiles(file, qnext.external.services.lib.io.file.FileOperations.LIST_FILES);
			}
			catch (Throwable e) {
				DebugLog.logException(e, DebugLog.Level.ERROR);
			}
			if (null != children) {
				itemCount = children.length;
				try {
					for (int i = 0; i < children.length; i++) {
						itemSize += children[i].length();
					}
				}
				catch (Exception e) {
					DebugLog.logException(e, DebugLog.Level.ERROR);
				}
			}
		}
		else {
			itemSize = file.length();
		}

		// An editable directory shows the file count and total size. An editable file shows its
		// size and date. Anything else shows the path description and an empty third column.
		final String[] columns = new String[3];
		columns[0] = virtualPath.getItemName();
		if ((directory) && (editable)) {
			columns[1] = resources.getFormattedString("IDS_FSS_CFG_LABEL_FILES", new Object[] { Integer.valueOf(itemCount) });
			columns[2] = formatSize(itemSize);
		}
		else if ((bFile) && (editable)) {
			columns[1] = formatSize(itemSize);
			columns[2] = dateModified;
		}
		else {
			columns[1] = systemPath.getDescription();
			columns[2] = "";
		}

		final String tooltipText = buildTooltip(resources, systemPath, folderVirtual.getPermission());

		return new VirtualListItem(folderVirtual, editable, directory, columns, smallIcon, largeIcon, tooltipText);
	}
}
