package qnext.external.services.common.item;

/**
 * An item shown with a contact's (peer's) icon: the contact's id and name.
 */
public interface EmoticonItem {
    /**
     * The contact's name as shown next to the icon.
     */
    String getDisplayName();

    int getPeerId();

    /** True for a contact that is not in the user's own list. */
    boolean isExternal();
}
