/*
 * Builds the right-click menu for the station table with three items, play, edit and remove, whose
 * labels come from the JukeboxSkin singleton. One shared listener receives every item's action. It
 * sends remove to the controller's delete of the selected rows and edit to the controller's editor
 * for the selected row, and it does nothing for play.
 */
package qnext.external.services.jukebox.client.gui.stations;

import com.qnext.skin.InstanceMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import qnext.external.services.common.gui.skin.SkinPopupMenu;
import qnext.external.services.jukebox.client.gui.actions.JukeboxBrowserPanel;
import qnext.external.services.jukebox.client.gui.actions.JukeboxSkin;
import qnext.external.services.jukebox.configurator.genre.RadioStation;
import qnext.services.api.SkinAPI;

public class StationPopupMenu extends SkinPopupMenu
{
    static final int DEFAULT_INDEX = 0;
    /**
     * The order here fixes the item indices 0 to 2 that getItemLabel serves.
     */
    private static final String [] menuLabels =
    {
        JukeboxSkin.getInstance().playRadioCommand,
        JukeboxSkin.getInstance().editRadioCommand,
        JukeboxSkin.getInstance().removeRadioCommand
    };
    private static final int MENU_CODE_ONE = 1;
    private static final int MENU_CODE_TWO = 2;
    private static final int MENU_CODE_FOUR = 4;
    private PopupActionListener menuListener;
    private StationListController controller;
    private JukeboxBrowserPanel gui;
    private JukeboxSkin commands;

    public StationPopupMenu(final SkinAPI api, StationListController controller)
    {
        super(api, false);
        this.controller = controller;
        this.gui = controller.getGui();
        commands = JukeboxSkin.getInstance();
        buildMenu();
    }

    private void doNothing()
    {

    }

    private void deleteSelection()
    {
        controller.deleteSelectedStations();
    }

    private void editSelection()
    {
        StationTableModel lts = (StationTableModel)gui.getQueueTable().getModel();
        // Relies on a selected row, which StationListController.showPopupMenu sets to the row
        // under the pointer before the menu is shown.
        RadioStation mrs = lts.getStationAt(gui.getQueueTable().getSelectedRow());
        controller.editStation(mrs);
    }

    //--- SkinPopupMenu SPI methods

    /**
     * Retrieve the number of menu items to add.
     *
     * @return the menu item count
     */
    @Override
    protected int getItemCount()
    {
        return menuLabels.length;
    }

    /**
     * Retrieve the internal text labels for the menu items.
     *
     * @param index the index of the desired label
     *
     * @return the internal text label
     */
    @Override
    protected String getItemLabel(final int index)
    {
        return menuLabels[index];
    }

    @Override
    protected ActionListener getItemListener(final int index)
    {
        // Created on first request and then returned for every index, so one listener tells the
        // items apart by their action command.
        if (null == menuListener)
        {
            menuListener = new PopupActionListener();
        }
        return menuListener;
    }

    public int getMenuPriority()
    {
        // The item mask with every bit set (all items shown), set each time just before the menu is
        // shown.
        return Integer.MAX_VALUE;
    }

    private class PopupActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ev)
        {
            InstanceMenuItem item = (InstanceMenuItem)ev.getSource();
            String which = item.getActionCommand();

            // Commands are compared with == rather than equals, so an item matches only when its
            // action command is the very String instance held by JukeboxSkin.
            if (commands.removeRadioCommand == which)
                deleteSelection();
            else if (commands.editRadioCommand == which)
                editSelection();
            else if (commands.playRadioCommand == which)
                doNothing();
        }
    }
}
