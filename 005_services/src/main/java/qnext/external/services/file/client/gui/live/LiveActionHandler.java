/*
 * Routes skin button actions to a LiveActionTarget. dispatchAction reads the first tag of the
 * action-name collection. One of the four view tags switches the display mode directly. "local",
 * "remote" or "queue" selects a group, and the second tag then picks the operation within it.
 * setTarget decides which target receives these calls, and getSkinKey ties the handler to the skin
 * named by LiveResourceKeys.SKIN_ID.
 */
package qnext.external.services.file.client.gui.live;

import com.qnext.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.swing.JComponent;

import qnext.external.services.common.gui.skin.SkinActionHandler;
import qnext.external.services.common.gui.skin.SkinActionTarget;

public class LiveActionHandler extends SkinActionHandler
{
  // Action tags
  private static final String REMOTE_TAG               = "remote";
  private static final String LOCAL_TAG                = "local";
  private static final String VIEW_TAG                 = "view";
  private static final String VIEWS_TAG                = "views";
  private static final String FILTER_TAG               = "filter";
  private static final String REFRESH_TAG              = "refresh";
  private static final String SELECT_ALL_TAG           = "selectall";
  private static final String NEW_FOLDER_TAG           = "newfolder";
  private static final String DELETE_TAG               = "delete";
  private static final String RENAME_TAG               = "rename";

  private static final String QUEUE_TAG                = "queue";
  private static final String PRIORITY_UP_TAG          = "priorityup";
  private static final String PRIORITY_DOWN_TAG        = "prioritydown";
  private static final String START_TAG                = "start";
  /**
   * Tags are compared exactly and case-sensitively, so the mixed spellings here ("startAll",
   * "pauseAll", "selectedAll" next to "deleteall", "selectall") must match the skin letter for
   * letter.
   */
  private static final String START_ALL_TAG            = "startAll";
  private static final String PAUSE_TAG                = "pause";
  private static final String PAUSE_ALL_TAG            = "pauseAll";
  private static final String DELETE_ALL_TAG           = "deleteall";
  private static final String SELECTED_TAG             = "selected";
  private static final String SELECTED_ALL_TAG         = "selectedAll";

  private static final String LARGE_ICON_VIEW_TAG      = "largeIconView";
  private static final String SMALL_ICON_VIEW_TAG      = "smallIconView";
  private static final String LIST_ICON_VIEW_TAG       = "listIconView";
  private static final String DETAILS_ICON_VIEW_TAG    = "detailsIconView";

  private static final boolean UNUSED_FLAG = false;

  /**
   * Tags are taken in order from the collection's iterator. Running out of tags throws
   * NoSuchElementException, which is caught below. So an empty collection, or a "local", "remote"
   * or "queue" tag with no second tag, simply does nothing. A tag that matches no branch is also
   * ignored without error.
   */
  @Override
  protected void dispatchAction(InstanceQuery query, Collection actionNames)
  {
    // With no target set, every action is dropped.
    if (actionTarget == null) return;

    // setTarget below stores only LiveActionTarget instances, and this cast relies on that.
    LiveActionTarget target = (LiveActionTarget) actionTarget;

    String localOrRemote = "";
    int localOrRemoteZone;

    Iterator actionIt = actionNames.iterator();

    try {
      Object actionName = actionIt.next();

      if (actionName.equals(LARGE_ICON_VIEW_TAG))
      {
        // Mode numbers follow the interface's documentation: 0 large icons, 1 small icons, 2 list,
        // 3 details. For example, "smallIconView" calls setIconView(1).
        target.setIconView(new Integer(0));
      }
      else if (actionName.equals(SMALL_ICON_VIEW_TAG))
      {
        target.setIconView(new Integer(1));
      }
      
      else if (actionName.equals(LIST_ICON_VIEW_TAG))
      {
        target.setIconView(new Integer(2));
      }
      
      else if (actionName.equals(DETAILS_ICON_VIEW_TAG))
      {
        target.setIconView(new Integer(3));
      }
      else if (actionName.equals(LOCAL_TAG) || actionName.equals(REMOTE_TAG)) {

        // 1 = local zone, 2 = remote zone
        localOrRemoteZone = actionName.equals("local") ? 1 : 2;

        // The second tag names the zone operation; for the collection ["remote", "refresh"] this
        // path reaches refreshItems(2).
        actionName = actionIt.next();
        // comp is passed on only by the "views" branch. The "filter" branch asks the query for the
        // base component again, so both receive the query's base component.
        JComponent comp = query.getBaseComponent();

        // Local or remote button was pressed. Check value of actionName.
        if (actionName.equals(SELECTED_TAG)) {
            target.selectItems(localOrRemoteZone);
        }
        else if (actionName.equals(VIEWS_TAG)) {
          target.showViews(localOrRemoteZone, comp);
        }
        else if (actionName.equals(FILTER_TAG)) {
          target.showFilter(localOrRemoteZone, query.getBaseComponent());
        }
        else if (actionName.equals(NEW_FOLDER_TAG)) {
          target.createFolder(localOrRemoteZone);
        }
        else if (actionName.equals(DELETE_TAG)) {
          target.deleteItems(localOrRemoteZone);
        }
        else if (actionName.equals(RENAME_TAG)) {
          target.renameItem(localOrRemoteZone);
        }
        else if (actionName.equals(SELECT_ALL_TAG)) {
          target.selectAllItems(localOrRemoteZone);
        }
        else if (actionName.equals(REFRESH_TAG)) {
          target.refreshItems(localOrRemoteZone);
        }
        else if (actionName.equals(VIEW_TAG)) {
          target.showView(localOrRemoteZone);
        }
      }
      else if (actionName.equals(QUEUE_TAG)) {

        // Under "queue", the tag "delete" means deleteTask rather than the zone deleteItems of the
        // local/remote branch; the same tag string is reused under a different first tag.
        actionName = actionIt.next();
        if (actionName.equals(PRIORITY_UP_TAG)) {
          target.raisePriority();
        }
        else if (actionName.equals(PRIORITY_DOWN_TAG)) {
          target.lowerPriority();
        }
        else if (actionName.equals(SELECTED_ALL_TAG)) {
          target.selectAllTasks();
        }
        else if (actionName.equals(START_TAG)) {
          target.startTask();
        }
        else if (actionName.equals(START_ALL_TAG)) {
          target.startAllTasks();
        }
        else if (actionName.equals(PAUSE_TAG)) {
          target.pauseTask();
        }
        else if (actionName.equals(PAUSE_ALL_TAG)) {
          target.pauseAllTasks();
        }
        else if (actionName.equals(DELETE_TAG)) {
          target.deleteTask();
        }
        else if (actionName.equals(DELETE_ALL_TAG)) {
          target.deleteAllTasks();
        }
        else if (actionName.equals(SELECTED_TAG)) {
          target.processSelectedTasks();
        }
      }
    } catch (NoSuchElementException e) {
    } // ignore...

  }


  /** Set the Live Target. */
  @Override
  public void setTarget (SkinActionTarget target)
  {
    // A null or non-LiveActionTarget argument is ignored and leaves any earlier target in place.
    if (target != null && (target instanceof LiveActionTarget))
    {
      actionTarget = target;
    }
  }

  /**
   * Returns the same id that LiveResourceKeys uses as the prefix of every control key.
   */
  @Override
  protected String getSkinKey ()
  {
    return LiveResourceKeys.SKIN_ID;
  }

}
