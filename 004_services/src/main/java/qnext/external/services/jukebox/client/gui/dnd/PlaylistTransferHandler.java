/*
 * Moves songs and song identifiers into the jukebox tree and panel by drag and drop. Dragging from
 * the tree packs the selected node's Duid into a one-element DuidListTransferable and records the
 * selection path with the tree drop handler. A drop reads either that list or a
 * SongListTransferable song list. It then picks a JukeboxController call based on the target
 * component and the category of the currently selected tree node.
 */
package qnext.external.services.jukebox.client.gui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import qnext.external.services.common.data.Duid;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.JukeboxTreeNode;
import qnext.external.services.jukebox.client.gui.actions.JukeboxController;
import qnext.external.services.jukebox.common.media.MediaCategory;

public class PlaylistTransferHandler extends TransferHandler
{
	private KJBClientGui gui;

	public PlaylistTransferHandler(KJBClientGui gui)
	{
		this.gui = gui;
	}

	protected Transferable createTransferable(JComponent c)
	{
		if (c instanceof JTree)
		{
			JukeboxTreeNode node = gui.getSelectedTreeNode();
			TreePath path = gui.getTree().getSelectionPath();
			// The path is stored with the tree drop handler before the transferable is built, so
			// it is already set when the drop arrives.
			gui.getTreeDropHandler().setDragPath(path);

			Duid duid = node.getData().getDuid();
			List duids = new ArrayList();
			duids.add(duid);
			return new DuidListTransferable(duids);
		}
		// Other components yield no transferable, so nothing is exported from them.
		return null;
	}

	public boolean importData(JComponent c, Transferable t)
	{
		List songs = null;
		List duids = null;
		try
		{
			DataFlavor[] availableFlavors = t.getTransferDataFlavors();
			// Only the first offered flavor is read, while canImport accepts a match at any
			// position; each transferable in this package offers exactly one flavor.
			if (availableFlavors[0].equals(SongListTransferable.songFlavor))
			{
				songs = (List) t.getTransferData(SongListTransferable.songFlavor);
			}
			else if (availableFlavors[0].equals(DuidListTransferable.duidFlavor))
			{
				duids = (List) t.getTransferData(DuidListTransferable.duidFlavor);
			}
		}
		catch (UnsupportedFlavorException ufe)
		{
			return false;
		}
		catch (IOException ioe)
		{
			// After an IOException both lists stay null, so the check below returns false.
			ioe.printStackTrace();
		}
		if (null == songs && null == duids)
		{
			return false;
		}
				
		JukeboxController controller = (JukeboxController) gui.getBrowserPanel().getController();
		// A drop on a panel inserts songs, or puts a dragged Duid before the current song.
		if (c instanceof JPanel)
		{
			if (duids != null)
			{
				controller.insertSongBeforeCurrent((Duid) duids.get(0));
				return true;
			}
			controller.insertSongs(songs);
			return true;
		}
		else if (c instanceof JTree)
		{
			JTree tree = (JTree) c;
			Duid duid = gui.getSelectedDuid();
			MediaCategory selectedType = gui.getSelectedNodeType();
			// With no selected Duid, a song list is inserted and a dragged Duid goes before the
			// current song, the same as on a panel.
			if (null == duid)
			{
				if (songs != null)
				{
					controller.insertSongs(songs);
				}
				if (duids != null)
				{
					controller.insertSongBeforeCurrent((Duid) duids.get(0));
				}
			}
			else if (MediaCategory.nowPlaying == selectedType)
			{
				if (duids != null)
				{
					controller.enqueueSong((Duid) duids.get(0));
					return true;
				}
				controller.enqueueSongs(songs);
			}
			else if (MediaCategory.listPlaylist == selectedType)
			{
				if (duids != null)
				{
					controller.insertSongBeforeCurrent((Duid) duids.get(0));
					return true;
				}
				controller.insertSongs(songs);
			}
			else if ((MediaCategory.playlistItem == selectedType)
				|| (MediaCategory.splaylist == selectedType))
			{
				if (duids != null)
				{
					// On a playlistItem or splaylist node, a dragged Duid is moved to the selected
					// entry, and a song list is inserted at it.
					controller.moveSong((Duid) duids.get(0), gui.getSelectedDuid());
					return true;
				}
				controller.insertSongsAt(songs, duid);
			}
		}
		// Other target components or node categories reach this line and still report success
		// without calling the controller.
		return true;
	}

	public boolean canImport(JComponent c, DataFlavor[] flavors)
	{
		for (int i = 0; i < flavors.length; i++)
		{
			if ((SongListTransferable.songFlavor.equals(flavors[i]))
				|| (DuidListTransferable.duidFlavor.equals(flavors[i])))
			{
				return true;
			}
		}
		return false;
	}

	public int getSourceActions(JComponent c)
	{
		return DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY;
	}

}
