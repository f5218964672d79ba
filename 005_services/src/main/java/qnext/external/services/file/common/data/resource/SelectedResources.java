package qnext.external.services.file.common.data.resource;

/**
 * The items selected in an explorer.
 */
public interface SelectedResources extends DirectoryListing {
}
