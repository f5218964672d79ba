/*
 * Takes files dropped on the jukebox browser's action button or on the song table's container.
 * Regular files that MediaLibraryRegistry rejects as audio are filtered out, and the remaining
 * paths go to the live server's showWithSelection. The constructor must set songPanel before
 * installing the shared FileDropTransferHandler, because installation reads the panel's button.
 */
package qnext.external.services.jukebox.client.gui.dnd;

import java.io.File;

import javax.swing.JComponent;

import qnext.external.services.common.gui.dnd.FileDropListener;
import qnext.external.services.common.gui.dnd.FileDropTransferHandler;
import qnext.external.services.jukebox.KJBLive;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.actions.JukeboxBrowserPanel;
import qnext.external.services.jukebox.common.debug.MediaLibraryRegistry;
import qnext.external.services.jukebox.live.KJBLiveServer;

public class FileDropHandler
	implements FileDropListener
{
	JukeboxBrowserPanel songPanel;
	KJBLiveServer liveManager;
	KJBLive jukebox;
	
	public FileDropHandler(KJBClientGui clientGui, KJBLive parent)
	{
		jukebox = parent;
		songPanel = clientGui.getBrowserPanel();
		liveManager = KJBLiveServer.getInstance();
		installTransferHandler(clientGui);
	}
	
	private void installTransferHandler(KJBClientGui gui)
	{
		FileDropTransferHandler transferHandler = new FileDropTransferHandler(this);
		songPanel.getActionButton().setTransferHandler(transferHandler);
		JComponent c = (JComponent)gui.getTable().getParent();
		c.setTransferHandler(transferHandler);
	}
	
	public boolean canDrop()
	{
		return true;
	}
	
	public boolean sendFile(File f)
	{		
		if (f.isFile())
		{
			// Only regular files are checked; a directory skips the check and is passed on as a
			// path.
			if (false == MediaLibraryRegistry.acceptAudioFile(f))
			{
				return false;
			}
		}
		String[] list = new String[1];
		list[0] = f.toString();
		addToPlaylist(list);
		return true;		
	}
	
	public boolean dropFiles(File[] f)
	{			
		int ln = f.length;
		String[] list = new String[ln];
		// Counts accepted entries. For example, dropping a.mp3, a rejected notes.txt and a folder
		// gives {"a.mp3", null, "folder"} with nonNulls 2.
		int nonNulls = 0;
		for (int i = 0; i < ln; i++)
		{	
			File record = f[i];
			if (record.isFile())
			{
				if (false == MediaLibraryRegistry.acceptAudioFile(record))
				{
					list[i] = null;
					continue;
				}
			}
			list[i] = f[i].toString();
			nonNulls++;
		}
		// An empty drop, or one where every file was rejected, returns false without touching the
		// playlist.
		if (0 == nonNulls)
		{
			return false;
		}
		addToPlaylist(list);
		return true;
	}

	private void addToPlaylist(String[] f)
	{		
		// rejected files are passed on as null entries
		liveManager.showWithSelection(jukebox, songPanel.getSkinApi(), f);
		songPanel.setNoMusicVisible(false);
	}
}
