package qnext.external.services.file.common.gui.browse;

import java.io.File;
import java.util.Vector;

import qnext.external.services.file.client.logic.CommandHandler;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * The items of the folder an explorer shows. Command 2 browses: to the folder given as a File,
 * or again through the current folder when none is given; the explorer's view is then reloaded.
 * Without a folder the roots are listed.
 */
public class ExplorerModel extends DirectorySource implements CommandHandler
{
	private final AbstractExplorer explorer;

	private File folder;

	/** The items of the folder, as PersistentFile. */
	private final Vector contents = new Vector();


	public ExplorerModel(AbstractExplorer explorer_)
	{
		explorer = explorer_;
	}


	public Object execute(int command_, Object data_)
	{
		// Only command 2 does anything; every command returns null.
		if (2 == command_)
		{
			// Without a File the folder stays as it was, so the current folder is listed again.
			if (data_ instanceof File)
				folder = (File)data_;
			rescan();
			// The table view may not exist yet while the explorer is being built; the items are
			// still read.
			if (null != explorer.tableView)
				explorer.tableView.reload();
		}
		return null;
	}


	@Override
	public void rescan()
	{
		// With no folder the roots are listed. listFiles gives null for a folder that cannot be
		// read or is no directory, and the list then stays empty.
		File[] items = (null == folder) ? File.listRoots() : folder.listFiles();
		// Cleared and filled under the same lock as getFiles, so no caller sees a half-filled
		// list.
		synchronized (contents)
		{
			contents.clear();
			if (null != items)
				for (int i = 0; i < items.length; ++i)
					contents.add(explorer.toFile(new SystemPath(items[i])));
		}
	}


	public Vector getFiles()
	{
		synchronized (contents)
		{
			// A copy, so callers may walk or change it without the lock.
			return (Vector)contents.clone();
		}
	}


	public void refresh()
	{
		rescan();
	}


	/**
	 * The folder shown, or an empty path before the first browse.
	 */
	public KPath getPath()
	{
		return new SystemPath(folder);
	}


	/**
	 * The top of the disk: the empty path, whose items are the roots.
	 */
	public KPath getRootPath()
	{
		return new SystemPath((File)null);
	}
}
