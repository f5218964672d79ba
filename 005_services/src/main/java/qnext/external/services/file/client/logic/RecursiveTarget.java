package qnext.external.services.file.client.logic;

import java.util.Vector;

import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * An operation fed by RecursiveTransfer with the files of each folder it walks.
 */
public interface RecursiveTarget {
    /** The files found in the folder. */
    void handleFile(SystemPath folder, Vector files);

    /** The walk is over (or was cancelled). */
    void onRecurseFinished(boolean cancelled);
}
