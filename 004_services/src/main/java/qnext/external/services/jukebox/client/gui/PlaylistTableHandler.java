/*
 * Keeps the song table in step with data-change events: onRowEvent passes on only media and
 * global-result nodes that are not error nodes. Their Title, Artist, Album, Genre and Duration
 * properties become SongTableModel rows through insertRow or appendRow. After a batch,
 * finishUpdate copies every row into the client state when the active session's root is the
 * now-playing category, then refreshes the navigation buttons, the count label and the column
 * widths. resetRows clears the model and the column-width helper together.
 */
package qnext.external.services.jukebox.client.gui;

import java.util.LinkedList;
import java.util.List;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.dispatch.DispatchNode;
import qnext.external.services.common.gui.TableHandler;
import qnext.external.services.common.gui.table.model.TableException;
import qnext.external.services.common.gui.table.values.ColumnWidthAdjuster;
import qnext.external.services.common.gui.table.sorting.SortableHeaderTable;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.client.control.JukeboxListModel;
import qnext.external.services.jukebox.client.control.NodesManager;
import qnext.external.services.jukebox.client.gui.songtable.SongRow;
import qnext.external.services.jukebox.client.gui.songtable.SongTableModel;
import qnext.external.services.jukebox.common.library.GlobalResultNode;
import qnext.external.services.jukebox.common.library.MediaNode;

/**
 * Responsible for tracking data changes and updating the table row collection.
 */
public class PlaylistTableHandler
  extends TableHandler
{

  /**
   * Manages the table rows.
   */
  private SongTableModel model;

  /**
   * Adjusts column widths.
   */
  private ColumnWidthAdjuster rowHelper;

  private boolean dirty = false;

  private KJBClientGui gui;

  /**
   * Constructor.
   * @param table   table to handle.
   * @param gui  GUI instance.
   */
  public PlaylistTableHandler(SortableHeaderTable table, KJBClientGui gui)
  {
    this.gui = gui;
    this.model = (SongTableModel)table.getModel();
    // The table's model must be a SongTableModel, or this cast fails in the constructor.
    this.rowHelper = new ColumnWidthAdjuster(table);
  }

  /**
   * Handles a row event.
   * @param event program's data event.
   * @param position  position in tree.
   */
  @Override
  public void onRowEvent(Object event, int position)
  {

    DispatchNode e = (DispatchNode)event;
    Tuid type = e.getNodeId().getTuid();

    // Only media and result nodes that are not error nodes are passed on.

    if (MediaNode.tuid != type && GlobalResultNode.tuid2 != type) {
      return;
    }

    if (true == NodesManager.isErrorNode(e)) {
      return;
    }

    super.onRowEvent(event, position);
  }

  /**
   * Clears the rows.
   */
  @Override
  protected void resetRows()
  {
    model.clearRows();
    rowHelper.reset();
    dirty = false;
  }

  /**
   * Defines a row.
   * @param event data-change event.
   * @param position  position in tree.
   */
  @Override
  protected void insertRow(Object event, int position)
  {
    DispatchNode e = (DispatchNode)event;
    PropertyBag properties = e.getProperties();

    gui.getSkinApi();
    String title = properties.getString("Title");
    String artist = properties.getString("Artist");
    String album = properties.getString("Album");
    String genre = properties.getString("Genre");
    String duration = properties.getString("Duration");
    String error = properties.getString("Error");

    boolean isPlayable = true;

    // An Error property equal to "256" marks the row as unplayable. A null or any other value
    // leaves it playable.
    if (null != error && true == error.equals("256")) {
      isPlayable = false;
    }


    try {
      model.insertSong(title, 0, artist, album, genre, duration,
        isPlayable, e.getNodeId(), position);
    } catch (TableException error2) {
      error2.printStackTrace();
    }
  }

  /**
   * Appends a row.
   * @param event data-change event.
   * @param position  position in tree.
   */
  @Override
  protected void appendRow(Object event, int position)
  {

    DispatchNode e = (DispatchNode)event;
    PropertyBag properties = e.getProperties();

    gui.getSkinApi();
    String title = properties.getString("Title");
    String artist = properties.getString("Artist");
    String album = properties.getString("Album");
    String genre = properties.getString("Genre");
    String duration = properties.getString("Duration");
    String error = properties.getString("Error");

    boolean isPlayable = true;

    if (null != error && true == error.equals("256")) {
      isPlayable = false;
    }

    try {
      // Same mapping as insertRow, except that the song is added through appendSong.
      model.appendSong(title, 0, artist, album, genre, duration,
        isPlayable, e.getNodeId(), position);
    } catch (TableException error2) {
      error2.printStackTrace();
    }
  }

  @Override
  public void removeRow(int position)
  {
    // Positions outside 0 to rowCount - 1 are ignored and the superclass is not told. Example:
    // with 3 rows, position 3 gives 3 < 4 and returns.
    if (position < 0 || model.getRowCount() < position + 1) {
      return;
    }

    model.removeOriginalRow(position);
    super.removeRow(position);
  }

  /**
   * Updates table view.
   */
  @Override
  protected void finishUpdate()
  {
    try {
      NodesManager state = gui.getClientState();
      JukeboxListModel session = gui.getActiveSession();

      int count = model.getRowCount();

      // Store the rows in the now-playing list.
      if (null != session) {

        Duid id = session.getRootDuid();

        Duid npid = state.getNowPlayingCategory().getDuid();

        // Roots are compared by reference, so only the exact now-playing Duid instance triggers
        // the copy of all rows in table order.
        if (id == npid) {
          List list = new LinkedList();
          for (int index = 0; index < count; index++) {
            list.add((SongRow)model.getRowRecord(index));
          }
          state.addTracks(list);
        }
      }

      gui.updateNavigationButtons();
      gui.getPlaybackTimer().updateCountLabel();
      rowHelper.adjustColumns();

    } catch (Exception e) {
      Debug.logException(e);
    }

    
  }
}
