package qnext.external.services.jukebox.client.gui.stations;

import qnext.external.services.jukebox.configurator.genre.RadioStation;

/**
 * Produced by a station view, the listener waiting for action events from
 * a stations user interface view.
 *
 */
public interface StationActionListener
{
    /**
     * Commands are matched with equals(), so the text matters but not the instance.
     */
    String PLAY_COMMAND
            = "Play";
    String DELETE_COMMAND
            = "Delete";
    String EDIT_COMMAND
            = "Edit";

    /**
     * A control, like a button, has been selected.
     *
     * @param command the action command for the selected button
     * @param station the station that is the target of that action
     */
    void onAction(String command, RadioStation station);
}
