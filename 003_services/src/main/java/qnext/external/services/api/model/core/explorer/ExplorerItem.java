package qnext.external.services.api.model.core.explorer;

import java.io.File;

/**
 * A file or folder shown in an explorer.
 */
public interface ExplorerItem
{
  boolean isDirectory();

  boolean isFile();

  /**
   * The file system entry behind the item, for both files and folders.
   */
  File getFile();
}
