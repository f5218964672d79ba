/*
 * Keeps running counts of files, folders and other entries plus a byte total, which subclasses
 * raise in assign and callers read through the getters.
 */
package qnext.external.services.lib.io.file;

import qnext.external.services.lib.core.IndexedAssigner;

public abstract class FileStats 
	implements IndexedAssigner 
{
  protected long fileCount;
  protected long folderCount;
  protected long otherCount;
  protected long totalSize;
    
  /**
   * Zeroes all four counters so one instance can gather figures for a fresh walk.
   */
  protected void reset()
  {
  	this.fileCount = 0;
  	this.folderCount = 0;
    this.otherCount = 0;
    this.totalSize = 0;
  }
    
  public long getTotalCount()
  {
    return this.fileCount + this.folderCount + this.otherCount;
  }
    
  public long getFileCount()
  {
    return this.fileCount;
  }

  public long getFolderCount()
  {
    return this.folderCount;
  }

  public long getOtherCount()
  {
    return this.otherCount;
  }

  public long getTotalSize()
  {
    return this.totalSize;
  }
    
  public String toString()
  {
    return "Files: " + this.fileCount + "; Folders: " + this.folderCount + 
      "; Other: " + this.otherCount + "; Total size: " + this.totalSize;
  }
}
