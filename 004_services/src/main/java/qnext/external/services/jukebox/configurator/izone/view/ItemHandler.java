package qnext.external.services.jukebox.configurator.izone.view;

/**
 * Receives items pushed in by the loader; the item's identifier is what removeItem matches on.
 */
interface ItemHandler {
    /**
     * Removes an item if present in the current view</p>
     * @param identifier the identifier of the item</p>
     */
    public void removeItem(String identifier);

    /**
     * Adds a view item to the current view</p>
     * @param item view item object</p>
     */
    public void addItem(ResourceItem item);
}
