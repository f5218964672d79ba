package qnext.external.services.file.client.logic;

import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.resource.DirectoryListing;
import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * Takes the explorers' download and upload requests into the transfer queue.
 */
public interface TransferCallback {
    /** Downloads the chosen items of the remote folder into the local folder. */
    void requestDownload(VirtualPath parentPath, DirectoryListing listing, SystemPath destination);

    /** Uploads the chosen local items into the remote folder. */
    void requestUpload(DirectoryListing listing, VirtualPath destinationPath);
}
