/*
 * Sorts each assigned File into file, folder or other, adding only plain files' lengths to the
 * size total.
 */
package qnext.external.services.lib.io.file;

import java.io.File;

public class StatsCollector 
  extends FileStats
{
  public void assign(Object o, int epoch)
  {
    File f = (File)o;
    if (f.isFile())
    {
      ++this.fileCount;
      this.totalSize += f.length();
    }
    else if (f.isDirectory())
    {
      ++this.folderCount;
    }
    else
    {
      ++this.otherCount;
    }
  }
}
