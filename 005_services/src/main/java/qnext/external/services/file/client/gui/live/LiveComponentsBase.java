/*
 * Holds the two splitters and the three table selections of the live skin, with a getter for each.
 * LiveComponents.loadControls assigns all five, so these getters return null until it has run. The
 * combo box and up-button getters are abstract and are supplied by the subclass from its own
 * lookups.
 */
package qnext.external.services.file.client.gui.live;

import com.qnext.skin.InstanceButton;
import com.qnext.skin.InstanceComboBox;
import com.qnext.skin.InstanceImage;
import com.qnext.skin.InstanceSplitter;

import qnext.external.services.common.gui.skin.SkinControls;
import qnext.external.services.table.selection.CellSelectionTable;

public abstract class LiveComponentsBase extends SkinControls
{
  protected InstanceSplitter mainSplitter;
  protected InstanceSplitter localRemoteSplitter;

  protected CellSelectionTable queueSelection;
  protected CellSelectionTable localSelection;
  protected CellSelectionTable remoteSelection;

  protected InstanceImage image;

  public InstanceSplitter getMainSplitter()
  {
    return mainSplitter;
  }

  public InstanceSplitter getLocalRemoteSplitter()
  {
    return localRemoteSplitter;
  }

  public CellSelectionTable getQueueSelection()
  {
    return queueSelection;
  }

  public CellSelectionTable getLocalSelection()
  {
    return localSelection;
  }

  public CellSelectionTable getRemoteSelection()
  {
    return remoteSelection;
  }

  public abstract InstanceComboBox getLocalComboBox();

  public abstract InstanceComboBox getRemoteComboBox();

  public abstract InstanceButton getLocalUpButton();

  public abstract InstanceButton getRemoteUpButton();

}
