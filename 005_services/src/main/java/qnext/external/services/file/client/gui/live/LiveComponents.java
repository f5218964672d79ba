/*
 * Loads the controls and icons of the skin window identified by LiveResourceKeys.SKIN_ID and hands
 * them out through getters. loadControls must run first. It calls the base loader, looks each
 * control up by its LiveResourceKeys id, and wraps the queue, local and remote tables in
 * initialized CellSelectionTable objects. It also derives a half-transparent copy of the skin
 * color. Until it has run, the control, icon and color getters return null. getSkinPackage,
 * getSkinId and getSkinFile name where the skin definition is read from.
 */
package qnext.external.services.file.client.gui.live;

import com.qnext.skin.InstanceButton;
import com.qnext.skin.InstanceComboBox;
import com.qnext.skin.InstanceImage;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstanceSplitter;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.InstanceTextField;

import java.awt.Color;

import javax.swing.Icon;

import qnext.external.services.common.gui.skin.SkinWindowContext;
import qnext.external.services.common.gui.skin.SkinResourceKeys;
import qnext.external.services.table.selection.CellSelectionTable;
import qnext.external.services.logging.DebugLog;
import qnext.services.api.SkinAPI;

public class LiveComponents extends LiveComponentsBase
{
  /**
   * Returned by getSkinPackage and getSkinFile, together with SKIN_ID from getSkinId.
   */
  private static final String SKIN_PACKAGE = "qnext/external/services/file";
  private static final String SKIN_FILE = "client_live.xml";

  protected InstanceLabel localZoneTitleLabel;
  protected InstanceLabel remoteZoneTitleLabel;

  protected Icon folderClosedIcon;
  protected Icon folderClosedLargeIcon;
  protected Icon folderDownloadIcon;
  protected Icon folderUpDownloadIcon;
  protected Icon folderUpDownloadOverwriteIcon;
  protected Icon folderUploadIcon;
  protected Icon folderUploadOverwriteIcon;

  protected Icon folderDownloadLargeIcon;
  protected Icon folderUpDownloadLargeIcon;
  protected Icon folderUpDownloadOverwriteLargeIcon;
  protected Icon folderUploadLargeIcon;
  protected Icon folderUploadOverwriteLargeIcon;

  protected Icon fileIcon;
  protected Icon fileLargeIcon;

  private InstanceComboBox localComboBox;
  private InstanceComboBox remoteComboBox;
  private InstanceButton localUpButton;
  private InstanceButton remoteUpButton;

  /**
   * Both colors are set in loadControls; fadedColor keeps baseColor's red, green and blue and
   * scales only its alpha by FADE_FACTOR.
   */
  private Color baseColor;
  private Color fadedColor;
  private static final float FADE_FACTOR = 0.5F;

  private InstanceLabel remoteLoadLabel;

  @Override
  protected void loadControls ()
  {
    super.loadControls();
    // The splitters fill fields declared in LiveComponentsBase, whose getters return them.
    mainSplitter = (InstanceSplitter)super.findControl(LiveResourceKeys.MAIN_SPLITTER);
    localRemoteSplitter = (InstanceSplitter)super.findControl(LiveResourceKeys.LOCAL_REMOTE_SPLITTER);

    // Each icon comes through findIcon, so a missing image leaves its field null after an error is
    // logged rather than stopping the load.
    folderClosedIcon = findIcon(LiveResourceKeys.FOLDER_CLOSED_ICON);
    folderClosedLargeIcon = findIcon(LiveResourceKeys.FOLDER_CLOSED_LARGE_ICON);

    folderDownloadIcon = findIcon(LiveResourceKeys.FOLDER_DOWNLOAD);
    folderUpDownloadIcon = findIcon(LiveResourceKeys.FOLDER_UP_DOWNLOAD);
    folderUpDownloadOverwriteIcon = findIcon(LiveResourceKeys.FOLDER_UP_DOWNLOAD_OVERWRITE);
    folderUploadIcon = findIcon(LiveResourceKeys.FOLDER_UPLOAD);
    folderUploadOverwriteIcon = findIcon(LiveResourceKeys.FOLDER_UPLOAD_OVERWRITE);

    folderDownloadLargeIcon = findIcon(LiveResourceKeys.FOLDER_DOWNLOAD_LARGE);
    folderUpDownloadLargeIcon = findIcon(LiveResourceKeys.FOLDER_UP_DOWNLOAD_LARGE);
    folderUpDownloadOverwriteLargeIcon = findIcon(LiveResourceKeys.FOLDER_UP_DOWNLOAD_OVERWRITE_LARGE);
    folderUploadLargeIcon = findIcon(LiveResourceKeys.FOLDER_UPLOAD_LARGE);
    folderUploadOverwriteLargeIcon = findIcon(LiveResourceKeys.FOLDER_UPLOAD_OVERWRITE_LARGE);

    fileIcon = findIcon(LiveResourceKeys.FILE_ICON);
    fileLargeIcon = findIcon(LiveResourceKeys.FILE_LARGE_ICON);

    // The combo boxes and up buttons back the abstract getters declared in LiveComponentsBase.
    localComboBox = (InstanceComboBox) super.findControl(LiveResourceKeys.LOCAL_COMBO_BOX);
    localUpButton = (InstanceButton) super.findControl(LiveResourceKeys.LOCAL_UP_BUTTON);

    remoteComboBox = (InstanceComboBox) super.findControl(LiveResourceKeys.REMOTE_COMBO_BOX);
    remoteUpButton = (InstanceButton) super.findControl(LiveResourceKeys.REMOTE_UP_BUTTON);

    InstanceTable queueTable = (InstanceTable) super.findControl(LiveResourceKeys.QUEUE_PANEL);
    // The queue table also gets the grid style; the local and remote tables go through
    // createSelection alone, which builds and initializes the selection directly.
    queueSelection = createSelection(skinContext,queueTable);
    queueSelection.applyGridStyle();

    InstanceTable localTable = (InstanceTable) super.findControl(LiveResourceKeys.LOCAL_TABLE);
    localSelection = createSelection(skinContext, localTable);

    localZoneTitleLabel = (InstanceLabel) super.findControl(LiveResourceKeys.LOCAL_ZONE_TITLE_LABEL);

    InstanceTable remoteTable = (InstanceTable) super.findControl(LiveResourceKeys.REMOTE_TABLE);
    remoteSelection = createSelection(skinContext, remoteTable);

    remoteZoneTitleLabel = (InstanceLabel) super.findControl(LiveResourceKeys.REMOTE_ZONE_TITLE_LABEL);

    baseColor = getSkinColor();
    // Only alpha changes. With FADE_FACTOR 0.5, an opaque color of alpha 255 becomes 127, because
    // 127.5 is truncated by the int cast. A color with alpha 0 stays 0.
    fadedColor = new Color(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), (int) (baseColor.getAlpha() * FADE_FACTOR));

    remoteLoadLabel = (InstanceLabel) super.findControl(LiveResourceKeys.REMOTE_LOAD_LABEL);

    // With autoscrolls and drag turned off, dragging the mouse over the status message neither
    // scrolls it automatically nor starts a drag-and-drop of its text.
    final InstanceTextField statusLineMessage = (InstanceTextField) super.findControl(LiveResourceKeys.STATUS_LINE_MESSAGE);
    statusLineMessage.setAutoscrolls(false);
    statusLineMessage.setDragEnabled(false);
  }


  /**
   * Looks the tag up as an image control and returns that control's icon. When no control is
   * found, it logs an ERROR entry and returns null, so callers must cope with a null Icon.
   */
  private Icon findIcon(String tag)
  {
    InstanceImage pxImage = (InstanceImage) super.findControl(tag);
    Icon fxIcon = null;
    if (null != pxImage)
    {
      fxIcon = pxImage.getIcon();
    }
    else
    {
      DebugLog.log("Cannot find an icon for tag: "+tag,DebugLog.Level.ERROR,true);
    }
    return fxIcon;
  }

  /**
   * No layout skin is supplied for this window; callers receive null.
   */
  @Override
  public SkinResourceKeys getLayoutSkin ()
  {
    return null;
  }


  public String getSkinPackage()
  {
    return SKIN_PACKAGE;
  }


  public String getSkinId()
  {
    return LiveResourceKeys.SKIN_ID;
  }


  public String getSkinFile()
  {
    return SKIN_FILE;
  }


  public InstanceLabel getLocalZoneTitleLabel()
  {
    return localZoneTitleLabel;
  }

  public InstanceLabel getRemoteZoneTitleLabel()
  {
    return remoteZoneTitleLabel;
  }

  public Icon getFolderClosedIcon()
  {
    return folderClosedIcon;
  }

  public Icon getFolderClosedLargeIcon()
  {
    return folderClosedLargeIcon;
  }

  public Icon getFolderDownloadIcon()
  {
    return folderDownloadIcon;
  }

  public Icon getFolderUpDownloadIcon()
  {
    return folderUpDownloadIcon;
  }
  
  public Icon getFolderUpDownloadOverwriteIcon()
  {
    return folderUpDownloadOverwriteIcon;
  }

  public Icon getFolderUploadIcon()
  {
    return folderUploadIcon;
  }

  public Icon getFolderUploadOverwriteIcon()
  {
    return folderUploadOverwriteIcon;
  }

  public Icon getFolderDownloadLargeIcon()
  {
    return folderDownloadLargeIcon;
  }

  public Icon getFolderUpDownloadLargeIcon()
  {
    return folderUpDownloadLargeIcon;
  }

  public Icon getFolderUpDownloadOverwriteLargeIcon()
  {
    return folderUpDownloadOverwriteLargeIcon;
  }

  public Icon getFolderUploadLargeIcon()
  {
    return folderUploadLargeIcon;
  }

  public Icon getFolderUploadOverwriteLargeIcon()
  {
    return folderUploadOverwriteLargeIcon;
  }

  /**
   * The disabled icon is the small file icon loaded from FILE_ICON, the same object held in
   * fileIcon.
   */
  @Override
  public Icon getDisabledIcon()
  {
    return fileIcon;
  }

  public Icon getFileLargeIcon()
  {
    return fileLargeIcon;
  }

  @Override
  public InstanceComboBox getLocalComboBox()
  {
    return localComboBox;
  }

  @Override
  public InstanceComboBox getRemoteComboBox()
  {
    return remoteComboBox;
  }

  @Override
  public InstanceButton getLocalUpButton()
  {
    return localUpButton;
  }

  @Override
  public InstanceButton getRemoteUpButton()
  {
    return remoteUpButton;
  }

  /**
   * Set once in loadControls from getSkinColor; the faded variant below is derived from this
   * value.
   */
  public Color getBaseColor()
  {
    return baseColor;
  }

  public Color getFadedColor()
  {
    return fadedColor;
  }

  /**
   * Looked up from REMOTE_LOAD_LABEL in loadControls; null before that.
   */
  public InstanceLabel getRemoteLoadLabel()
  {
    return remoteLoadLabel;
  }

  /**
   * The selection is initialized before it is returned, so callers always receive a ready
   * CellSelectionTable.
   */
  private static CellSelectionTable createSelection(SkinWindowContext ctx, InstanceTable table)
  {
    // The method is static, so the skin context is passed in explicitly; loadControls passes its
    // own skinContext for all three tables.
    SkinAPI api = ctx.getSkinAPI();
    CellSelectionTable selection = new CellSelectionTable(api, table);
    selection.initDefault();
    return selection;
  }

}

/* vim: set ts=2 et: */
