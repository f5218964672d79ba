/*
 * Defines the string ids by which the live skin's controls, icons, button groups and menu items
 * are found. Almost every id is SKIN_ID plus a dot plus a name, so MAIN_SPLITTER is
 * "PLFTCLNT_LIVE.MainSplitter". The local and remote ids add a further "Local." or "Remote."
 * segment. The menu item ids use a separate "FileShare.MenuItem." prefix instead. LiveComponents
 * reads the control and icon ids, and LiveActionHandler returns SKIN_ID as its skin key.
 */
package qnext.external.services.file.client.gui.live;

import qnext.external.services.common.gui.skin.SkinResourceKeys;

public final class LiveResourceKeys extends SkinResourceKeys
{
  /**
   * Serves both as the skin id and as the base of every skin-scoped key below, so changing it
   * renames all of them at once.
   */
  public static final String SKIN_ID = "PLFTCLNT_LIVE";

  /**
   * The trailing dot separates the skin id from each control name.
   */
  private static final String ID_PREFIX    = SKIN_ID + ".";
  private static final String COLOR_PREFIX = ID_PREFIX + "Color.";

  public static final String MAIN_SPLITTER         = ID_PREFIX + "MainSplitter";
  public static final String LOCAL_REMOTE_SPLITTER = ID_PREFIX + "LocalRemoteSplitter";

  public static final String LOCAL_TABLE                   = ID_PREFIX + "LocalTable";
  /**
   * Scroll pane ids extend their table's id, e.g. "PLFTCLNT_LIVE.LocalTable.ScrollPane".
   */
  public static final String LOCAL_TABLE_SCROLL_PANE       = ID_PREFIX + "LocalTable.ScrollPane";
  public static final String REMOTE_TABLE                  = ID_PREFIX + "RemoteTable";
  public static final String REMOTE_TABLE_SCROLL_PANE      = ID_PREFIX + "RemoteTable.ScrollPane";

  public static final String FOLDER_UP                 = ID_PREFIX + "FolderUp";

  public static final String FDD_ICON                  = ID_PREFIX + "FddIcon";
  public static final String HDD_ICON                  = ID_PREFIX + "HddIcon";

  public static final String QUEUE_PANEL               = ID_PREFIX + "QueuePanel";

  public static final String FILE_SHARING_LOGO         = ID_PREFIX + "FileSharingLogo";

  /**
   * Zone prefixes build ids such as LOCAL_PREFIX + "ComboBox", giving
   * "PLFTCLNT_LIVE.Local.ComboBox".
   */
  public static final String LOCAL_PREFIX              = ID_PREFIX + "Local.";
  public static final String REMOTE_PREFIX             = ID_PREFIX + "Remote.";

  public static final String LOCAL_ZONE_TITLE_LABEL    = ID_PREFIX + "LocalZoneTitleLabel";
  public static final String PANEL_LOCAL_TITLEBAR      = ID_PREFIX + "PanelLocalTitlebar";

  public static final String REMOTE_ZONE_TITLE_LABEL   = ID_PREFIX + "RemoteZoneTitleLabel";
  public static final String PANEL_REMOTE_TITLEBAR     = ID_PREFIX + "PanelRemoteTitlebar";

  public static final String FOLDER_CLOSED_ICON             = ID_PREFIX + "FolderClosedIcon";
  public static final String FOLDER_CLOSED_LARGE_ICON       = ID_PREFIX + "FolderClosedLargeIcon";

  public static final String FOLDER_DOWNLOAD                = ID_PREFIX + "FolderDownload";
  public static final String FOLDER_UP_DOWNLOAD             = ID_PREFIX + "FolderUpDownload";
  public static final String FOLDER_UP_DOWNLOAD_OVERWRITE   = ID_PREFIX + "FolderUpDownloadOverwrite";
  public static final String FOLDER_UPLOAD                  = ID_PREFIX + "FolderUpload";
  public static final String FOLDER_UPLOAD_OVERWRITE        = ID_PREFIX + "FolderUploadOverwrite";

  public static final String FOLDER_DOWNLOAD_LARGE                  = ID_PREFIX + "FolderDownloadLarge";
  public static final String FOLDER_UP_DOWNLOAD_LARGE               = ID_PREFIX + "FolderUpDownloadLarge";
  public static final String FOLDER_UP_DOWNLOAD_OVERWRITE_LARGE     = ID_PREFIX + "FolderUpDownloadOverwriteLarge";
  public static final String FOLDER_UPLOAD_LARGE                    = ID_PREFIX + "FolderUploadLarge";
  public static final String FOLDER_UPLOAD_OVERWRITE_LARGE          = ID_PREFIX + "FolderUploadOverwriteLarge";

  public static final String FILE_ICON                      = ID_PREFIX + "FileIcon";
  public static final String FILE_LARGE_ICON                = ID_PREFIX + "FileLargeIcon";

  public static final String REMOTE_LOAD_LABEL              = ID_PREFIX + "RemoteLoadLabel";

  public static final String STATUS_LINE_MESSAGE            = ID_PREFIX + "StatusLineMessage";
  public static final String STATUS_LINE_LOCAL              = ID_PREFIX + "StatusLineLocal";
  public static final String STATUS_LINE_QUEUE              = ID_PREFIX + "StatusLineQueue";
  public static final String STATUS_LINE_REMOTE             = ID_PREFIX + "StatusLineRemote";

  /**
   * Eight local button ids. The remote list holds the same first seven in the same order but has
   * no ViewButton.
   */
  public static final String[]  LOCAL_BUTTON_IDS = {
    LOCAL_PREFIX+"ViewsButton",
    LOCAL_PREFIX+"FilterButton",
    LOCAL_PREFIX+"RefreshButton",
    LOCAL_PREFIX+"SelectAllButton",
    LOCAL_PREFIX+"NewFolderButton",
    LOCAL_PREFIX+"DeleteButton",
    LOCAL_PREFIX+"RenameButton",
    LOCAL_PREFIX+"ViewButton"
  };
  /**
   * The combo box and up button ids sit outside the button arrays and are looked up one by one in
   * LiveComponents.
   */
  public static final String LOCAL_COMBO_BOX = LOCAL_PREFIX+"ComboBox";
  public static final String LOCAL_UP_BUTTON = LOCAL_PREFIX+"UpButton";

  public static final String[]  REMOTE_BUTTON_IDS = {
    REMOTE_PREFIX+"ViewsButton",
    REMOTE_PREFIX+"FilterButton",
    REMOTE_PREFIX+"RefreshButton",
    REMOTE_PREFIX+"SelectAllButton",
    REMOTE_PREFIX+"NewFolderButton",
    REMOTE_PREFIX+"DeleteButton",
    REMOTE_PREFIX+"RenameButton"
  };
  public static final String REMOTE_COMBO_BOX = REMOTE_PREFIX+"ComboBox";
  public static final String REMOTE_UP_BUTTON = REMOTE_PREFIX+"UpButton";

  /**
   * The nine queue button ids sit directly under ID_PREFIX with no zone segment, e.g.
   * "PLFTCLNT_LIVE.Start". The lower-priority id comes before the higher-priority one, and
   * "selectedAll" starts in lowercase, unlike its neighbours.
   */
  public static final String[]  QUEUE_BUTTON_IDS = {
    ID_PREFIX+"LowerPriorityButton",
    ID_PREFIX+"HigherPriorityButton",
    ID_PREFIX+"selectedAll",
    ID_PREFIX+"Start",
    ID_PREFIX+"StartAll",
    ID_PREFIX+"Pause",
    ID_PREFIX+"PauseAll",
    ID_PREFIX+"DeleteTransferTask",
    ID_PREFIX+"DeleteAllTransferTasks"
  };
  
  /**
   * Menu ids are not scoped to SKIN_ID. All but VIEW_FILE_MENU_ITEM continue with "Explorer.",
   * e.g. "FileShare.MenuItem.Explorer.ViewList".
   */
  public static final String EXPLORER_MENU_PREFIX = "FileShare.MenuItem.Explorer."; 
  public static final String VIEW_FILE_MENU_ITEM		= "FileShare.MenuItem.ViewFile";
  public static final String VIEW_LARGE_ICONS_MENU_ITEM	= EXPLORER_MENU_PREFIX + "ViewLargeIcons";
  public static final String VIEW_SMALL_ICONS_MENU_ITEM	= EXPLORER_MENU_PREFIX + "ViewSmallIcons";
  public static final String VIEW_LIST_MENU_ITEM		= EXPLORER_MENU_PREFIX + "ViewList";
  /**
   * These four view menu items cover the same four display modes as the handler's view tags,
   * though the names differ, e.g. "ViewDetailsView" against "detailsIconView".
   */
  public static final String VIEW_DETAILS_MENU_ITEM		= EXPLORER_MENU_PREFIX + "ViewDetailsView";
  
  /**
   * Six filter menu items: five named kinds plus FilterAllFiles.
   */
  public static final String FILTER_MUSIC_MENU_ITEM		= EXPLORER_MENU_PREFIX + "FilterMusic";
  public static final String FILTER_PICTURES_MENU_ITEM		= EXPLORER_MENU_PREFIX + "FilterPictures";
  public static final String FILTER_DOCS_MENU_ITEM			= EXPLORER_MENU_PREFIX + "FilterDocs";
  public static final String FILTER_SOFT_MENU_ITEM			= EXPLORER_MENU_PREFIX + "FilterSoft";
  public static final String FILTER_MOVIES_MENU_ITEM		= EXPLORER_MENU_PREFIX + "FilterMovies";
  public static final String FILTER_ALL_FILES_MENU_ITEM		= EXPLORER_MENU_PREFIX + "FilterAllFiles";
}
