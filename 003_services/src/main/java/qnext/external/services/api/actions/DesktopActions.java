package qnext.external.services.api.actions;

import java.net.URL;

import qnext.external.services.api.model.core.explorer.ExplorerItem;

/**
 * Opens folders, files and URLs on the desktop.
 */
public interface DesktopActions
{
  /**
   * Each method returns a boolean saying whether the item was opened.
   */
  boolean openFolder(ExplorerItem folder);

  boolean openFile(ExplorerItem file);

  boolean openUrl(URL url);
}
