package qnext.external.services.file.common.io;

import com.qnext.skin.Skin;

import java.io.File;
import java.io.Serializable;

import javax.swing.Icon;

import qnext.external.services.logging.DebugLog;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.resource.ResourceData;
import qnext.external.services.file.common.data.resource.ResourceDataFactory;
import qnext.external.services.file.common.gui.browse.FileIcons;
import qnext.external.services.file.common.config.Config;
import qnext.external.services.lib.data.simple.KBitmaskInt;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;

public class PersistentFile implements Serializable
{
  protected KBitmaskInt fileType = new KBitmaskInt();
  protected long length;
  protected long lastModifiedTime;
  private KPath path;
  private Icon icon = null;
  private Icon selectedIcon = null;
  private String label;

  /**
   * Reads file or folder as presented to local filesystem.
   */
  public PersistentFile(File file)
  {
    // Length and date are read only for available entries that are neither links nor roots;
    // otherwise both stay 0.
    if (SystemPath.isAvailable(file) == true)
    {
      boolean isLink = SystemPath.isSymlink(file);
      boolean isRoot = SystemPath.isRoot(file);
      if (isLink == false && isRoot == false)
      {
        lastModifiedTime = file.lastModified();
        length = file.length();
      }
    }

    // A file that no longer exists still gets a type, built as link-and-not-directory, so later
    // type checks see a defined value.
    boolean isWiped = !file.exists();

    if (isWiped == true) {
      // Argument order here is (isLink, isDirectory), matching the eight-argument constructor.
      this.fileType = ResourceData.createType(true, false);
    } else {
      this.fileType = ResourceData.typeOf(file);
    }
    this.path = new SystemPath(file);
    this.icon = FileIcons.getFileIcon(file, false);
    this.selectedIcon = FileIcons.getFileIcon(file, true);
  }
  
  public PersistentFile(VirtualPath path, boolean isDirectory, boolean isLink, long length, long lastModified) {
    this(path, isDirectory, isLink, length, lastModified, FileIcons.selectIcon(isDirectory, !isDirectory && !isLink, false),
        FileIcons.selectIcon(isDirectory, !isDirectory && !isLink, true), null);
  }

  public PersistentFile(VirtualPath path, ResourceData res) {
    // The resource's full name is joined onto the given parent path, so the result names the
    // child, not the parent.
    this(new VirtualPath(path, res.getPath().getFullName()), res.isDirectory(),
         res.isLink(), res.getLength(), res.getLastModified());
  }
  
  /**
   * Stores the given icons and label as they are; nothing here fills them in when null.
   */
  public PersistentFile(VirtualPath path, boolean isDirectory, boolean isLink, long length, long lastModified, Icon icon, Icon selectedIcon, String label) {
    this.fileType = ResourceData.createType(isLink, isDirectory);
    this.length = length;
    this.lastModifiedTime = lastModified;
    this.path = path;
    this.icon = icon;
    this.selectedIcon = selectedIcon;
    this.label = label;
  }
  
  public PersistentFile(VirtualPath path, ResourceData res, Icon icon, Icon selectedIcon, String label) {
    this(path, res.isDirectory(), res.isLink(), res.getLength(), res.getLastModified(), icon, selectedIcon, label);
  }

  /**
   * Builds resource data from this file's name, type, length and date.
   */
  public ResourceData getResourceData()
  {
    // Only the item name goes into the resource data, so the parent folders of the path are
    // dropped.
    return ResourceDataFactory.create(new KPath(path.getItemName()), fileType, length, lastModifiedTime);
  }

  /**
   * @return Returns true if file resource is a folder
   */
  public boolean isDirectory()
  {
    return ResourceData.isDirectoryType(fileType);
  }
  
  /**
   * @return Returns true if file resource is a generic file.
   */
  public boolean isFile()
  {
    return ResourceData.isFileType(fileType);
  }
  
  /**
   * @return Returns the clone of the internal file type.
   */
  public KBitmaskInt cloneType()
  {
    // A copy, so callers can change the returned mask without touching this file's type.
    return new KBitmaskInt(fileType);
  }

  /**
   * @return Returns file size.
   */
  public long length()
  {
    return length;
  }

  /**
   * @return Returns last modified time.
   */
  public long lastModified()
  {
    return lastModifiedTime;
  }
  /**
   * @return Returns the absolute path.
   */
  public String getAbsolutePath()
  {
    // Virtual paths have no absolute path and give null here.
    if (path != null && path instanceof SystemPath) {
      return ((SystemPath)path).getAbsolutePath();
    } else {
      return null;
    }
  }

  public void setAbsolutePath(SystemPath p)
  {
    // A null path is ignored and the current path is kept.
    if (null != p) {
      path = p;
    }
  }

  public File getFile()
  {
    if (null != path && path instanceof SystemPath) {
      return ((SystemPath)path).getFile();
    } else {
      DebugLog.log("Absolute path is not set!", DebugLog.Level.WARNING, true);
      return null;
    }
  }
  
  public void setLength(long length) {
    this.length = length;
  }
  /**
   * @return Returns the path, which does not map to the system filesystem.
   */
  public VirtualPath getVirtualPath()
  {
    // Throws ClassCastException when the path is a SystemPath that is not a VirtualPath; callers
    // should check isLocal first.
    return (VirtualPath)path;
  }
  
  public void setVirtualPath(VirtualPath virtualPath) {
    this.path = virtualPath;
	}
  
  public KPath getFullName() {
    return path;
  }
  
  public String getName() {
    // Throws NullPointerException if no path was ever set.
    return path.getItemName();
  }

  public Icon getSelectedIcon() {
    return this.selectedIcon;
  }

  @Override
  public String toString()
  {
    // The verbose form starts with "; path=" and adds type, length and date; otherwise only the
    // path is printed.
    if (Config.VERBOSE == true)
    {
      StringBuffer buf = new StringBuffer();
      buf.append("; path=").append(this.getFullName());
      buf.append("; type=").append(this.fileType);
      buf.append("; length=").append(this.length);
      buf.append("; date=").append(this.lastModifiedTime);
      return buf.toString();
    }
    else
    {
      return String.valueOf(this.getFullName());
    }
  }

  public SystemPath getPathSystem() {
    if (null != path && path instanceof SystemPath) {
      return (SystemPath)path;
    } else {
      DebugLog.log("Absolute path is not set!", DebugLog.Level.WARNING, true);
      return null;
    }
  }
  
  /**
   * Whether the system path lies in the file system; true for paths that are not system paths.
   */
  public boolean isFileSystem() {
    // Non-system paths count as being in the file system, so the default here is true.
    if (null != path && path instanceof SystemPath) {
      return ((SystemPath)path).isFileSystem();
    }
    else
    {
      return true;
    }
  }

  /**
   * Whether the file represents a drive or not.
   */
  public boolean isDrive() {
    // Only system paths can be drives; virtual paths always give false.
    if (null != path && path instanceof SystemPath) {
      return ((SystemPath)path).isDrive();
    }
    else
    {
      return false;
    }
  }

  /**
   * Whether the file represent a local file or not.
   */
  public boolean isLocal() {
	  // Local means the path is a SystemPath; a null path is not local.
	  if (null != path && path instanceof SystemPath) {
		  return true;
	  }
	  else
	  {
	      return false;
	  }
  }

	public void setLastModified(long lastModified) {
		lastModifiedTime = lastModified;
	}

  /**
	 * @param flag Depending if the icon should be rendered in a selected state (true) or not (false).
	 */
	public Icon getIcon(boolean flag) {
		if (flag == true) {
			return this.selectedIcon;
		} else {
			return this.icon;
		}
	}
  
	/**
	 * Files which represent a folder to the user: directories and drives.
	 */
	public final boolean isFolderLike() {
		// Drives count as folders for display even when their type mask is not a directory type.
		return isDirectory() || isDrive();
	}

	public String getLabel() {
		return label;
	}
	
	public final String getDisplayName(Skin skin){
		return FileIcons.getDisplayName(path, skin);
	}
	
	public final String getFormattedName(Skin skin){
		return FileIcons.getDisplayName(path, skin);
	}

	public boolean matchesName(String name, Skin skin){
		return KPath.isNameEqual(getDisplayName(skin), name, false);
	}
}
