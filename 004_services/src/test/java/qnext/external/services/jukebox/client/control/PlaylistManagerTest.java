package qnext.external.services.jukebox.client.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.dispatch.NodeCache;
import qnext.external.services.jukebox.client.data.PlaylistCollection;
import qnext.external.services.jukebox.common.library.CategoryNode;
import qnext.external.services.jukebox.common.library.NodeRegistry;

/**
 * The playlist rules: a new playlist takes the first free name of the template, a rename
 * to a taken name gets a number, and the saved playlist data follows the node tree.
 */
public class PlaylistManagerTest
{
	@Test
	public void namesPlaylistsUniquely() throws Exception
	{
		// The instance is dropped at once; only its construction matters.
		new NodeRegistry();
		NodeCache nodes = new NodeCache(null);
		nodes.init();
		nodes.createRoot();
		PlaylistManager playlists = new PlaylistManager(null, nodes);
		// "%0%" takes the playlist number: the first node becomes "List 1", the second "List 2".
		playlists.createPlaylist("Playlists", "List %0%");
		Duid first = playlists.createPlaylistNode();
		Duid second = playlists.createPlaylistNode();
		assertEquals("List 2", ((CategoryNode) nodes.duidToNode(second)).getProperty().getString("Name"));

		// "List 1" still belongs to the first node, so the rename gets "(1)". With true the name
		// is applied, as the saved data below shows.
		assertEquals("List 1(1)", playlists.resolveUniqueName(second, "List 1", true));
		playlists.removePlaylistNode(first);
		PlaylistCollection data = playlists.getPlaylistData();
		assertEquals(1, playlists.getPlaylistCount());
		assertTrue(data.hasPlaylist("List 1(1)"));
		assertFalse(data.hasPlaylist("List 1") || data.hasPlaylist("List 2"));
	}
}
