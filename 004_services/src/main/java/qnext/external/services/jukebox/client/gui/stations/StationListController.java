/*
 * Drives the station table in the jukebox browser panel. It takes the station list from the
 * client's live zone configuration and fills a StationTableModel from it. It also installs
 * StationRow-based rendering and editing, a Delete key binding, an editing key action and a popup
 * menu. Two copies of the stations are kept in step, the RadioStationList in stationData and the
 * table model, and each delete or save changes both and then refreshes the count label. Editing
 * opens a fresh PlaylistDialog and starts a background genre search, whose names are later added
 * to that dialog on the event thread.
 */
package qnext.external.services.jukebox.client.gui.stations;

import com.qnext.common.dialog.common.CommonDialog;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.Skin;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

import qnext.external.services.common.network.search.FoundResult;
import qnext.external.services.common.network.search.SearchQuery;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.client.data.RadioStationList;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.actions.JukeboxBrowserPanel;
import qnext.external.services.jukebox.common.ui.locale.SkinLocale;
import qnext.external.services.jukebox.configurator.genre.ConfiguratorPanel;
import qnext.external.services.jukebox.configurator.genre.PlaylistDialog;
import qnext.external.services.jukebox.configurator.genre.PlaylistController;
import qnext.external.services.jukebox.configurator.genre.RadioStation;
import qnext.external.services.jukebox.live.KJBLiveServer;
import qnext.external.services.jukebox.live.KJBLiveZoneConfiguration;
import qnext.external.services.lib.core.Consumer;
import qnext.external.services.lib.data.resource2.Entity;

public class StationListController
{
    private InstanceTable table;
    private InstanceLabel countLabel;
    private StationPopupMenu popupMenu;
    private JukeboxBrowserPanel gui;
    /**
     * The count label's text at construction, with {0} marking where updateCount puts the row
     * count.
     */
    private final String countTemplate;
    private PlaylistDialog editorDialog;
    /**
     * Set by getStationData on the first lookup that finds a configuration, then reused; it stays
     * null while the client gives no live zone configuration.
     */
    private RadioStationList stationData;
    /**
     * The station last passed to editStation, or null for a new one; saveStation compares against
     * it by identity to choose between replacing and appending.
     */
    private RadioStation selectedStation;
    private KJBClientGui clientGui;

     /**
     * Construct the component with its associated user interface component.
     *
     * @param clientGui the client browser which holds the user interface
     */
    public StationListController(final KJBClientGui clientGui)
    {
        this.clientGui = clientGui;
        gui = clientGui.getBrowserPanel();
        table = gui.getQueueTable();
        countLabel = gui.getStatusLabel();
        popupMenu = new StationPopupMenu(gui.getSkinApi(), this);
        // remember the template
        countTemplate = countLabel.getText();
        // Fills stationData before setUpTable, which reads the field directly to build the model.
        getStationData();
        // Initialize table
        setUpTable();
        updateCount();
    }

    public RadioStationList getStationData()
    {
        // Get the live zone configuration from the client
        if (stationData == null)
        {
            KJBLiveZoneConfiguration config = clientGui.getLiveZoneConfiguration();
            if (config != null)
            {
                RadioStationList configdata = config.getRadioStationConfig();
                stationData = configdata;
            }
        }
        return stationData;
    }

    public void reloadStationData()
    {
        getStationData();
    }

    private String getCountTemplate()
    {
        return countTemplate;
    }

    private void setUpTable()
    {
        Skin skin = gui.getSkinApi().getSkin();
        // Asks JTable to stop cell editing when the table loses focus, so the in-place StationRow
        // editor does not stay open.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        String [] columnNames = { SkinLocale.getString(skin,
                                                                       SkinLocale.myRadioTableColumnId) };
        // The model keeps its own list of the stations, so every later change has to be made to
        // both it and stationData.
        StationTableModel lts = new StationTableModel (columnNames, stationData);
        if (null != stationData)
        {
            for (RadioStation station : (List<RadioStation>)stationData.getStations())
            {
                lts.appendStation(station);
            }
        }
        table.setModel(lts);
        StationRenderer renderer = new StationRenderer(skin);
        // One renderer for every column class; its single StationRow is restyled for each cell it
        // paints.
        table.setDefaultRenderer(Object.class, renderer);
        int rowHeight = renderer.getRowHeight();
        // The row height is the row panel's preferred height, but never below 36 pixels, so each
        // row fits the whole StationRow layout.
        table.setRowHeight(rowHeight);

        // Receives button actions from the in-place editor: Edit opens the dialog and Delete
        // removes the station. Any other command, Play included, is ignored here.
        StationActionListener listener = new StationActionListener() {
   	        public void onAction(String command, RadioStation station)
                {
                    if (command.equals(StationActionListener.EDIT_COMMAND))
                    {
                        editStation(station);
                    }
                    else if (command.equals(StationActionListener.DELETE_COMMAND))
                    {
                        StationTableModel model = (StationTableModel) table.getModel();
                        // The station leaves stationData by name but the model by equality. The
                        // count is then refreshed because the row count fell by one.
                        stationData.removeStation(station.getName());
                        model.removeStation(station);
                        updateCount();
                    }
                }
            };
        StationCellEditor editor = new StationCellEditor(skin, listener);
        table.setDefaultEditor(Object.class, editor);

        // Delete with no modifiers, bound in the table's focused input map, removes every selected
        // row.
        KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
        InputMap im = table.getInputMap();
        ActionMap am = table.getActionMap();
        im.put(ks, "delete");
        am.put("delete", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                deleteSelectedStations();
            }
        });
        // Replaces the table's own startEditing action. The key that normally starts inline
        // editing now opens the dialog for the selected row, and with no selection (-1) nothing
        // happens.
        am.put("startEditing", new AbstractAction()
        {
            public void actionPerformed(ActionEvent ev)
            {
                int osr = table.getSelectedRow();
                if (-1 != osr)
                {
                    StationTableModel model = (StationTableModel)table.getModel();
                    RadioStation station = model.getStationAt(osr);
                    if (null != editor)
                    {
                        editor.cancelCellEditing();
                    }
                    editStation(station);
                }
            }
        });
        table.addMouseListener(new MouseAdapter ()
        {
            @Override
            public void mouseClicked(MouseEvent ev)
            {
                if (ev.getClickCount() == 2)
                {
                }
            }

            /**
             * Handle popup menu activation.
             *
             * @param ev the event that triggered this handler
             */
            @Override
            public void mousePressed(MouseEvent ev)
            {
                // Checked on both press and release because platforms differ in which of the two
                // carries the popup trigger.
                if (ev.isPopupTrigger())
                    showPopupMenu(ev);
            }

            /**
             * Handle popup menu activation.
             *
             * @param ev the event that triggered this handler
             */
            @Override
            public void mouseReleased(MouseEvent ev)
            {
                if (ev.isPopupTrigger())
                    showPopupMenu(ev);
            }
        });
    }

    /**
     * Update the user interface to reflect the current contents of the station
     * list.
     */
    public void updateCount()
    {
        String countBase = getCountTemplate();
        Integer count = table.getRowCount();
        // For example, a template of "Stations: {0}" with 4 rows gives "Stations: 4"; a template
        // without {0} is shown unchanged.
        String label = countBase.replace("{0}", count.toString());

        countLabel.setText(label);
    }

    public PlaylistDialog getEditorDialog()
    {
        return editorDialog;
    }

    public void setEditorDialog(PlaylistDialog editorDialog)
    {
        this.editorDialog = editorDialog;
    }

    /**
     * Edit the given station, if possible.
     *
     * @param station the station to edit
     */
    public void editStation(RadioStation station)
    {
        // Remembered so that saveStation can tell an edit of this exact object from a new station;
        // null means a new station is being created.
        selectedStation = station;
        editorDialog = getEditorDialog();
        if (editorDialog != null)
        {
            // Only one dialog is kept: an earlier one is hidden and forgotten before a fresh one
            // is built.
            closeEditorDialog();
        }
        editorDialog = PlaylistDialog.create(gui, PlaylistDialog.class);
        editorDialog.setUp();
        // A null station leaves the new dialog empty, for adding a station.
        if (station != null)
            editorDialog.loadPlaylist(station);//load the station data into gui controller
        PlaylistController stationController = (PlaylistController)((ConfiguratorPanel)editorDialog.getSkinContentPanel()).getController();
        // The cast requires the dialog's content panel to be a ConfiguratorPanel whose controller
        // is a PlaylistController; that controller is then given this object as its manager.
        stationController.setManager(this);
        editorDialog.setVisible(true);

        // Initiate a search
        Runnable searchRunnable = new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            // This runs on its own thread, so the one-second sleep does not
                            // block the user interface.
                            Thread.sleep(1000);
                        }
                        catch (InterruptedException ex)
                        {
                        }
                        // The search goes through the live server singleton's network node, and
                        // its results arrive in SearchResponseHandler.
                        KJBLiveServer.getInstance().getNetworkNode().searchCategories(
                            new SearchQuery("Genre"), false, new SearchResponseHandler());
                    }
                };


        new Thread(searchRunnable).start();
     }

    public void closeEditorDialog()
    {
        if (null != editorDialog)
        {
            editorDialog.setVisible(false);
            // Cleared so that later calls see no open dialog and editStation builds a new one.
            editorDialog = null;
        }
    }

    private void showPopupMenu(final MouseEvent ev)
    {
        Point pt = new Point(ev.getX(), ev.getY());
        // The row under the pointer is selected first, so the popup's edit and remove items act on
        // the clicked row.
        int selected_item = table.rowAtPoint(pt);
        // Activate the row
        table.changeSelection(selected_item, 1, false, false);
        popupMenu.setItemMask(
            popupMenu.getMenuPriority());
        popupMenu.showMenu((Component)ev.getSource(), ev.getX(), ev.getY());
    }

    public JukeboxBrowserPanel getGui()
    {
        return gui;
    }

    public boolean saveStation(RadioStation station)
    {
        // Every path here returns true.
        boolean rval = true;
        StationTableModel model = (StationTableModel)table.getModel();
        // The test is by reference: only the very object that editStation was given counts as an
        // edit. That object is replaced by name in stationData and in place in the model, so the
        // count stays the same. Any other station is appended to both copies and the count is
        // refreshed, including one from a new-station dialog where selectedStation is null.
        if (selectedStation != null && selectedStation == station)
        {
            stationData.replaceStation(selectedStation.getName(), station);
            model.replaceStation(selectedStation, station);
        }
        else
        {
            stationData.addStation(station);
            model.appendStation(station);
            updateCount();
        }
        return rval;
    }

    public void deleteSelectedStations()
    {
        int [] selectedRows = table.getSelectedRows();
        if (selectedRows.length > 0)
        {
            StationTableModel model = (StationTableModel)
                                      table.getModel();
            // An open in-place editor is cancelled first, since it shows a StationRow for a row
            // that may be about to go.
            TableCellEditor editor = table.getCellEditor();
            if (null != editor) editor.cancelCellEditing();

            // Stations are looked up and removed from stationData by name before removeRows runs,
            // while the selected indices still point at the right model rows. removeRows then
            // sorts the indices, deletes from the highest down and fires one deletion event from
            // lowest to highest.
            for (int ii = 0; ii < selectedRows.length; ii++)
            {
                RadioStation station =
                    model.getStationAt(selectedRows[ii]);

                stationData.removeStation(station.getName());
            }
            model.removeRows(selectedRows);
            updateCount();
        }
    }

    public void showErrorMessage()
    {
        String title = SkinLocale.getString(gui.getSkin(),
                                                       SkinLocale.myRadioErrorId);
        String message = SkinLocale.getString(gui.getSkin(),
                                                         SkinLocale.myRadioErrorMessageId);
        // The editor dialog is the error box's parent, so the error appears over it.
        CommonDialog.showErrorDialog(gui.getSkin(), editorDialog,
                                     title, message, 1);
    }

    /**
     * Passed to searchCategories as a Consumer; handle receives each response and casts it to
     * FoundResult.
     */
    private class SearchResponseHandler
	implements Consumer
    {
        public void onSearchResponse(FoundResult fsi)
        {
            Debug.printLn("Receive Search response: " +fsi);

            Set entities = fsi.getFound();

            if (entities.size() > 0)
            {
                Debug.printLn(Debug.describeCollection(
                    "Properties", fsi.getFound(), 0));
            }
            else
            {
                Debug.printMessage("Cannot find any categories",
                    Debug.ErrorLevel.INFO, false);
            }

            // collect the names of the found entities
            String [] songList = new String[entities.size()];
            // Names are stored in the set's iteration order; the array is sized from the same set,
            // so every slot is filled.
            Iterator ii = entities.iterator();
            for (int jj=0; ii.hasNext(); jj++)
            {
                Entity meta = (Entity)ii.next();
                songList[jj] = meta.getName();
            }

            // The result is given to whichever dialog is current, and fails if the dialog has
            // since been closed. The search runs on its own thread, so the list is filled on the
            // event thread.
            final String[] genres = songList;
            SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        editorDialog.addSongs(genres);
                    }
                });
        }

        public void handle(Object obj)
        {
            onSearchResponse((FoundResult)obj);
        }
    }
}
