package qnext.external.services.lib.core.file.item;

/**
 * Told the name chosen for a new directory before it is created.
 */
public interface DirectoryCallback {

	void onCreate(String newDirName);
}
