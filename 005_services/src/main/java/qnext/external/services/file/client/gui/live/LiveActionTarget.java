package qnext.external.services.file.client.gui.live;

import javax.swing.JComponent;

import qnext.external.services.common.gui.skin.SkinActionTarget;

/**
 * Callback interface driven by LiveActionHandler. Zone-based methods receive 1 for the local pane
 * and 2 for the remote pane.
 */
public interface LiveActionTarget extends SkinActionTarget
{

  // Local or Remote...
  public void selectItems(int zone);
  
  /**
   * The comp argument is the base component of the skin query that raised the action.
   */
  public void showViews(int zone, JComponent comp);
  
  public void showFilter(int zone, JComponent gui);
  
  public void refreshItems(int zone);
  
  public void setAnchor(JComponent c);

  public void createFolder(int zone);

  public void deleteItems(int zone);

  public void renameItem(int zone);

  public void selectAllItems(int zone);

  public void showView(int zone);

  // Queue...
  public void raisePriority();

  public void lowerPriority();

  public void startTask();

  public void startAllTasks();

  public void pauseTask();

  public void pauseAllTasks();

  public void deleteTask();

  public void deleteAllTasks();

  public void processSelectedTasks();
  
  /**
   * Sets the display mode of the file panes:
   * 0 large icons, 1 small icons, 2 list, 3 details.
   * @param x the display mode
   */
  public void setIconView(Integer x);

  public void selectAllTasks();

}
