/*
 * Supplies icons and display names for entries in the file browser views. Icons and the label font
 * are static fields filled through setters before any label is built, and any left unset stays
 * null. createFileLabel picks an icon in order: the entry's own icon, then for existing local
 * files the platform shell icon, then a plain folder or file icon chosen by type. Shared folders
 * get icons from their permissions, and the search results path is shown under a name from the
 * Skin string table.
 */
package qnext.external.services.file.common.gui.browse;

import com.qnext.skin.Skin;

import java.awt.Font;
import java.awt.Image;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.permission.KFSPermission;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.logging.DebugLog;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;

import sun.awt.shell.ShellFolder;

public class FileIcons {
	// /////////////////////////////////////////////////////
	// STATIC VARS / ICONS
	// /////////////////////////////////////////////////////
	private static Icon folderIconSmall;
	private static Icon driveIconSmall;
	private static Icon driveIconLarge;
	private static Icon linkIconSmall;
	private static Icon computerIconSmall;
	private static Icon computerIconLarge;
	private static Icon linkIconLarge;
	private static Icon shareIconSmall;
	private static Icon searchIconSmall;
	private static Icon shareIconLarge;
	private static Icon searchIconLarge;

	private static Icon fileIconSmall;
	private static Icon folderIconLarge;
	private static Icon fileIconLarge;

	/**
	 * Set on every label built here; null until setLabelFont is called.
	 */
	private static Font labelFont;

	// shared folders, by what may be done in them
	private static Icon folderDownloadIcon;
	private static Icon folderUpDownloadIcon;
	private static Icon folderOverwriteIcon;
	private static Icon folderUploadIcon;


	// /////////////////////////////////////////////////////
	// PUBLIC
	// /////////////////////////////////////////////////////
	public static JLabel createLargeFileLabel(PersistentFile file,Skin skin) {
		return createFileLabel(file, true,skin);
	}

	public static JLabel createSmallFileLabel(PersistentFile file, Skin skin) {
		return createFileLabel(file, false,skin);
	}

	/**
	 * Remote entries use their own icon only when folder-like and otherwise the type default;
	 * local entries try their own icon first.
	 */
	private static JLabel createFileLabel(PersistentFile file, boolean large, Skin skin) {
		JLabel label = new FileCellLabel();
		label.setFont(labelFont);
		label.setText(file.getDisplayName(skin));
		Icon icon = null;
		if (false == file.isLocal()) {
			// Non-local file
			if (file.isFolderLike()) {
				icon = file.getIcon(large);
			}
			if (null == icon) {
				icon = getIcon(file, large);
			}
		} else {
			icon = file.getIcon(large);
			if (null == icon) {
				File f = file.getFile();
				// A directory entry that does not exist locally
				// gets the default folder icon
				if (!f.exists() && file.isDirectory()) {
					icon = getIcon(file, large);
				} else {
					// Existing entries and missing non-directories go to the shell icon lookup.
					icon = getFileIcon(f,large);
				}
			}
		}
		if (null != icon) {
			label.setIcon(icon);
		} else {
			// With no icon found, the label is returned without one and a warning is logged.
			DebugLog.log(
					"An icon was not set in Utils.setViewCell() for item "
							+ label.getName(), DebugLog.Level.WARNING, false);
		}
		return label;
	}

	/**
	 * A missing path gets the type default, and since it is neither directory nor file that is
	 * null. An existing path tries the shell folder icon, then the plain file icon for files and
	 * the folder icon for anything else.
	 */
	public static Icon getFileIcon(File f, boolean large) {
		Icon resultIcon = null;

		if (false == f.exists()) {
			// Just return a default icon when file doesn't exist at all
			resultIcon = getIcon(f, large);
		} else {

			ShellFolder sf = null;
			if (false == f instanceof ShellFolder) {
				// Any Throwable from the lookup falls back to the type icon and leaves sf null,
				// which skips the shell icon step.
				try {
					sf = ShellFolder.getShellFolder(f);
				} catch (Throwable e) {
					resultIcon = getIcon(f, large);
				}
			} else {
				sf = (ShellFolder) f;
			}
			if (null != sf) {
				Image  builtinIcon = sf.getIcon(large);
				if (null != builtinIcon) {
					// The shell image is wrapped with the folder type as its description.
					resultIcon = new ImageIcon(builtinIcon, sf.getFolderType());
				}
			}
			if (null == resultIcon) {
				if (large) {
					resultIcon = f.isFile() ? fileIconLarge : folderIconLarge;
				} else {
					resultIcon = f.isFile() ? fileIconSmall : folderIconSmall;
				}
			}
		}
		return resultIcon;
	}

	private static Icon getIcon(PersistentFile file, boolean large) {
		return selectIcon(file.isDirectory(), file.isFile(), large);
	}

	private static Icon getIcon(File file, boolean large) {
		return selectIcon(file.isDirectory(), file.isFile(), large);
	}

	/**
	 * Directory is checked before file; with neither set, or the matching setter never called, the
	 * result is null.
	 */
	public static Icon selectIcon(boolean isDir, boolean isFile, boolean large) {
		Icon resultIcon = null;
		if (isDir) {
			if (large) {
				resultIcon = folderIconLarge;
			} else {
				resultIcon = folderIconSmall;
			}
		} else if (isFile) {
			if (large) {
				resultIcon = fileIconLarge;
			} else {
				resultIcon = fileIconSmall;
			}
		}
		return resultIcon;
	}

	/**
	 * toString returns the label text, so code that prints or compares the label as a string sees
	 * the entry name.
	 */
	static class FileCellLabel extends javax.swing.JLabel {
		@Override
		public String toString() {
			return getText();
		}
	}

	public static void setFolderIconSmall(Icon icon) {
		folderIconSmall = icon;
	}

	public static void setDriveIconSmall(Icon icon) {
		driveIconSmall = icon;
	}

	public static void setDriveIconLarge(Icon icon) {
		driveIconLarge = icon;
	}

	public static void setLinkIconSmall(Icon icon) {
		linkIconSmall = icon;
	}
	
	public static void setComputerIconSmall(Icon icon) {
		computerIconSmall = icon;
	}
	
	public static void setComputerIconLarge(Icon icon) {
		computerIconLarge = icon;
	}

	public static void setLinkIconLarge(Icon icon) {
		linkIconLarge = icon;
	}

	public static void setShareIconSmall(Icon icon) {
		shareIconSmall = icon;
	}

	public static void setSearchIconSmall(Icon icon) {
		searchIconSmall = icon;
	}

	public static void setShareIconLarge(Icon icon) {
		shareIconLarge = icon;
	}

	public static void setSearchIconLarge(Icon icon)
	{
		searchIconLarge = icon;
	}
	
	public static void setFileIconSmall(Icon icon) {
		fileIconSmall = icon;
	}

	public static void setFolderIconLarge(Icon icon) {
		folderIconLarge = icon;
	}

	public static void setFileIconLarge(Icon icon) {
		fileIconLarge = icon;
	}

	public static void setFolderDownloadIcon(Icon icon) {
		folderDownloadIcon = icon;
	}

	public static void setFolderUpDownloadIcon(Icon icon) {
		folderUpDownloadIcon = icon;
	}

	public static void setFolderOverwriteIcon(Icon icon) {
		folderOverwriteIcon = icon;
	}

	public static void setFolderUploadIcon(Icon icon) {
		folderUploadIcon = icon;
	}

	/**
	 * The icon of a shared folder showing its permissions; null for a folder where nothing may be
	 * downloaded or uploaded, which takes the plain folder icon.
	 */
	public static Icon getSharedFolderIcon(KFSPermission permission) {
		// Upload, download and overwrite give the overwrite icon; upload and download give the
		// up/download icon; upload alone gives the upload icon whatever the overwrite flag is;
		// download alone gives the download icon.
		if (permission.canUpload()) {
			if (permission.canDownload()) {
				return permission.canOverwrite() ? folderOverwriteIcon : folderUpDownloadIcon;
			}
			return folderUploadIcon;
		}
		return permission.canDownload() ? folderDownloadIcon : null;
	}

	public static void setLabelFont(Font font) {
		labelFont = font;
	}

	public static Icon getFolderIconSmall() {
		return folderIconSmall;
	}

	public static Icon getFolderIconLarge() {
		return folderIconLarge;
	}

	public static Icon getDriveIconSmall() {
		return driveIconSmall;
	}
	
	public static Icon getDriveIconLarge() {
		return driveIconLarge;
	}
	
	public static Icon getLinkIconSmall() {
		return linkIconSmall;
	}
	
	public static Icon getComputerIconSmall() {
		return computerIconSmall;
	}

	public static Icon getComputerIconLarge() {
		return computerIconLarge;
	}

	public static Icon getLinkIconLarge() {
		return linkIconLarge;
	}
	
	public static Icon getShareIconSmall() {
		return shareIconSmall;
	}

	public static Icon getSearchIconSmall() {
		return searchIconSmall;
	}

	public static Icon getShareIconLarge() {
		return shareIconLarge;
	}

	public static Icon getSearchIconLarge() {
		return searchIconLarge;
	}

	/**
	 * Built on first lookup; stays null while the string entry is missing, so each later call
	 * tries again.
	 */
	private static VirtualPath searchResultsPath = null;

	private final static boolean isSearchResultsPath(KPath path) {
		return (path instanceof VirtualPath) && ((VirtualPath) path).isSearchPath();
	}

	/**
	 * Synchronized so the path is created once, as a child of VIRTUAL_ROOT's parent named by the
	 * skin string; once created, the skin passed to later calls is ignored.
	 */
	private static final synchronized VirtualPath getSearchResultsPath(Skin skin) {
		if (null == searchResultsPath) {
			String displayName = skin.findStringTableEntry("IDS_FSS_PATH_SEARCH_RESULTS");
			if (null != displayName) {
				searchResultsPath = new VirtualPath(VirtualPath.VIRTUAL_ROOT.getParent(), displayName);
			} else {
				DebugLog.log("Cannot find string entry for SR", DebugLog.Level.WARNING, true); //$NON-NLS-1$
			}
		}
		return searchResultsPath;
	}

	/**
	 * A search path takes the localized name, falling back to its own item name if none exists; a
	 * non-virtual path must be a SystemPath.
	 */
	public final static String getDisplayName(KPath path, Skin skin) {
		String displayName = null;
		if (path instanceof VirtualPath) {
			if (isSearchResultsPath(path)) {
				VirtualPath sr = getSearchResultsPath(skin);
				if (null != sr) {
					displayName = sr.getItemName();
				}
			}
			if (null == displayName) {
				displayName = path.getItemName();
			}
		} else {
			displayName = ((SystemPath) path).getDisplayItemName();
		}
		return displayName;
	}

	/**
	 * Same rules as getDisplayName, but yields the full path name.
	 */
	public final static String getDisplayFullName(KPath path, Skin skin) {
		String displayName = null;
		if (path instanceof VirtualPath) {
			if (isSearchResultsPath(path)) {
				VirtualPath sr = getSearchResultsPath(skin);
				if (null != sr) {
					displayName = sr.getFullName();
				}
			}
			if (null == displayName) {
				displayName = path.getFullName();
			}
		} else {
			displayName = ((SystemPath) path).getDisplayFullName();
		}
		return displayName;
	}
}
