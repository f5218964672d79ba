package qnext.external.services.file.client.gui.live;

import com.qnext.skin.InstanceButton;
import com.qnext.skin.InstanceComboBox;
import com.qnext.skin.InstanceImage;
import com.qnext.skin.InstanceSplitter;

import qnext.external.services.common.gui.skin.SkinControls;
import qnext.external.services.common.gui.table.cellselection.CellSelection;

/**
 * Shared holder for splitters and table selections. Subclasses assign these fields while loading
 * controls, and until then the getters return null.
 */
public abstract class LiveComponentsBase extends SkinControls
{
  protected InstanceSplitter mainSplitter;
  protected InstanceSplitter localRemoteSplitter;

  protected CellSelection queueSelection;
  protected CellSelection localSelection;
  protected CellSelection remoteSelection;

  /**
   * Not assigned anywhere in the code shown.
   */
  protected InstanceImage image;

  public InstanceSplitter getMainSplitter()
  {
    return mainSplitter;
  }

  public InstanceSplitter getLocalRemoteSplitter()
  {
    return localRemoteSplitter;
  }

  public CellSelection getQueueSelection()
  {
    return queueSelection;
  }

  public CellSelection getLocalSelection()
  {
    return localSelection;
  }

  public CellSelection getRemoteSelection()
  {
    return remoteSelection;
  }

  public abstract InstanceComboBox getLocalComboBox();

  public abstract InstanceComboBox getRemoteComboBox();

  public abstract InstanceButton getLocalUpButton();

  public abstract InstanceButton getRemoteUpButton();

}
