package qnext.external.services.sphoto.photomenu;

/**
 * Provides the photo menus of a panel.
 */
public interface PhotoMenuProvider {

   /**
     * Returns the selection menu of this panel
     * @return the selection menu
     */
   public QCastSelectionMenu getSelectionMenu();
   /**
     * Returns the photo menu of this panel
     * @return the photo menu
     */
   public PhotoMenu getPhotoMenu();
   /**
     * Returns true if the panel has an active selection
     * @return true if the panel has an active selection
     */
   public boolean hasSelection();
   /**
     * Returns true if the panel is read-only
     * @return true if the panel is read-only
     */
   public boolean isReadOnly();

   /**
    * Returns whether the given selection change is allowed.
    */
   public boolean isAllowed(boolean select);
    /**
     * Navigates to another page relative to the current page.
     * @param next true will navigate forward, false will navigate back
     * @return true if the page can be changed, false if the page cannot be changed
     */

   public boolean navigateTo(boolean next);
    /**
     * Returns the index of the current page
     * @return the index of the current page
     */
   public int getIndex();

    /**
     * Sets the index of this page
     * @param index the new index of the page
     */
   public void setIndex(int index);

    /**
     * Returns the name of this page
     * @return the name of the page
     */
   public String getName();

    /**
     * Sets the name of this page
     * @param name the new name of the page
     */
   public void setName(String name);


    /**
     * Refreshes the page
     */
    public void refresh();
}
