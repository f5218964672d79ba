package qnext.external.services.jukebox.configurator.izone.view;

/**
 * Lets the popup menu drive a view without depending on ZoneViewPanel.
 */
interface ViewModeControl {

    /**
     * The view mode constants: MODE_ONE shows small icons, MODE_TWO large icons</p>
     */
    public final static int MODE_ONE = 1;
    /**
     * No other values are valid; ZoneViewPanel.setViewMode throws IllegalArgumentException for
     * anything else.
     */
    public final static int MODE_TWO = 2;

    /**
     * Removes the currently selected items</p>
     */
    public void removeSelected();

    /**
     * Sets the current view mode to be one of the constants(MODE_ONE or MODE_TWO)</p>
     * @param viewMode the mode to set
     */
    public void setViewMode(int viewMode);

    /**
     * Gets the current view mode</p>
     * @return  the current view mode
     */
    public int getViewMode();
}
