package qnext.external.services.jukebox.client.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.common.data.Duid;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.external.util.xml.Dumpable;
import qnext.external.services.lib.external.util.xml.LongParser;

/**
 * A playlist collection container class
 */
public class PlaylistCollection implements Dumpable, PlaylistXmlKeys {

	/** List of created playlists */
	private List playlists = new ArrayList();
	
	/** List of playlist names */
	private List playlistNames = new ArrayList();
	
	/* ##### DEFAULTS ##### */
	private static final boolean DEFAULT_FLAG = false;

	public List getPlaylists() {
		return playlists;
	}	
	
	public int getPlaylistCount() {
		return playlists.size();
	}
	
	/**
	 * Creates an empty playlist with the given name and adds it to the collection.
	 */
	public Playlist createPlaylist(String name) {
		// initialize a playlist
		Playlist result = new Playlist(name);

		// register to the collection
		registerPlaylist(result);
		
		// return the result
		return result;
	}

	/**
	 * Creates a playlist from the given data and adds it to the collection.
	 */
	public Playlist addPlaylist(String name, List songs, Duid duid, boolean shared) {
		// initialize a playlist
		Playlist result = new Playlist(name, songs, duid, shared);
		
		// register to the collection
		registerPlaylist(result);
		
		// return the result
		return result;
	}

	/**
	 * Removes the playlist with the given name.
	 */
	public void removePlaylist(String name) {
		// Looks up by name only; with duplicate names the first match is removed.
		int indx = playlistNames.indexOf(name);
		if (-1 < indx) {
			try {
				playlists.remove(indx);
				playlistNames.remove(indx);
			} catch (IndexOutOfBoundsException ex) {
				Debug.printMessage("IndexOutOfBoundsException when try to remove playlist in KJBPlayLists class", Debug.ErrorLevel.INFO, false);
			}
		} else {
			Debug.printMessage("Can't find index for given playlist name at KJBPlayLists::removePlayList()", Debug.ErrorLevel.INFO, false);
		}
	}

	/**
	 * Renames the playlist with the given old name.
	 */
	public void renamePlaylist(String oldName, String name) {
		// Renames both the playlist and its mirrored name so the two lists stay aligned.
		Object tmp = null;

		int indx = playlistNames.indexOf(oldName);
		if (-1 < indx) {
			try {
				// Renaming through Playlist.setName directly would leave this name list out of
				// date.
				tmp = playlists.get(indx);
				if (null != tmp) {
					if (tmp instanceof Playlist) {
						// set new name for the playlist
						((Playlist) tmp).setName(name);
						
						// set new name
						playlistNames.set(indx, name);
					}
				}
	
			} catch (IndexOutOfBoundsException ex) {
				Debug.printMessage("IndexOutOfBoundsException when try to rename playlist in KJBPlayLists class", Debug.ErrorLevel.INFO, false);
			}
		} else {
			Debug.printMessage("Can't find index for given playlist name at KJBPlayLists::renamePlayList()", Debug.ErrorLevel.INFO, false);
		}
	}
	
	/**
	 * Appends a song to the playlist with the given name.
	 */
	public void addSongTo(Duid song, String playlistName) {
		Object tmp = null;

		int indx = playlistNames.indexOf(playlistName);
		if (-1 < indx) {
			try {
				// Appends without a duplicate check, so the same song can appear twice.
				tmp = playlists.get(indx);
				if (null != tmp) {
					if (tmp instanceof Playlist) {
						((Playlist) tmp).getSongs().add(song);
					}
				}
	
			} catch (IndexOutOfBoundsException ex) {
				Debug.printMessage("IndexOutOfBoundsException when try to clear playlist in KJBPlayLists class", Debug.ErrorLevel.INFO, false);
			}
		} else {
			Debug.printMessage("Can't find index for given playlist name at KJBPlayLists::addSongsTo()", Debug.ErrorLevel.INFO, false);
		}
	}

	/**
	 * Removes a song from the playlist with the given name.
	 */
	public void removeSongFrom(Duid song, String playlistName) {
		Object tmp = null;

		int indx = playlistNames.indexOf(playlistName);
			if (-1 < indx) {
				try {
					tmp = playlists.get(indx);
					if (null != tmp) {
						if (tmp instanceof Playlist) {
							List l = ((Playlist) tmp).getSongs();
							// List.remove(Object) removes only the first equal song.
							l.remove(song);
				}
				}
	
			} catch (IndexOutOfBoundsException ex) {
				Debug.printMessage("IndexOutOfBoundsException when try to clear playlist in KJBPlayLists class", Debug.ErrorLevel.INFO, false);
			}
		} else {
			Debug.printMessage("Can't find index for given playlist name at KJBPlayLists::removeSong()", Debug.ErrorLevel.INFO, false);
		}
	}
	
	/**
	 * Replaces the old song with the new one in every playlist.
	 */
	public void replaceSong(Duid oldSong, Duid newSong) {		
        // Walks every playlist; each replaces only the first occurrence it holds.
        Playlist playlist;
        for (Iterator i = playlists.iterator(); i.hasNext(); ) {
        	playlist = (Playlist)i.next();
        	playlist.replaceSong(oldSong, newSong);
        }
	}
	
	/**
	 * Internal method used registering playlist.
	 * 
	 * @param result playlist to register
	 */
	private void registerPlaylist(Playlist result) {
		//	register the result
		playlists.add(result);

		// remember the playlist's name
		playlistNames.add(result.getName());
	}
	
	/**
	 * Supplies a collection containing playlists from the current one filtered
	 * by shared flag.
	 * 
	 * @param shared filter parameter
	 * @return Resulting playlist collection
	 */
	public PlaylistCollection filterByShared(boolean shared) {
		// initialize new collection
		PlaylistCollection result = new PlaylistCollection();
		
		// do filtering
		for (Iterator i = playlists.iterator(); i.hasNext(); ) {
			Playlist current = (Playlist) i.next();
			
			// Registers the same Playlist objects rather than copies, so changes made through the
			// result reach this collection.
			if (shared == current.isShared()) {
				// registering current playlist
				result.registerPlaylist(current);
			}
		}
		
		// return the result
		return result;
	}

	/**
	 * An internal method used for legacy file reading.
	 * @see readLegacyXml().
	 * 
	 * @param name name of the playlist
	 * @param songs list of song items that belong to the playlist
	 * @return new initialized playlist item
	 */
	private Playlist createPlaylistWithSongs(String name, List songs) {
		// initialize a playlist
		Playlist result = new Playlist(name, songs);
		
		// register to the collection
		registerPlaylist(result);
		
		// return the result
		return result;
	}
	
	/**
	 * Finds playlist by its name in all playlists
	 * 
	 * @param playlistName name of the playlist to find
	 * @return playlist instance
	 */
	public Playlist findPlaylist(String playlistName) {
		Playlist toFind = null;

		for( Iterator i=playlists.iterator();i.hasNext();) {
			Playlist playList=(Playlist)i.next();
			// A playlist with a null name throws NullPointerException here.
			if (playList.getName().equals(playlistName)) {
				toFind = playList;
				break;
			}
		}

		return toFind;
		
	}
	
	/**
	 * @return true if playlists has a playlist
	 */
	public boolean hasPlaylist(String name) {
		
		return playlistNames.contains(name);
	}
	
	/* (non-Javadoc)
	 * @see qnext.external.services.lib.external.util.xml.Dumpable#readFromXml(org.w3c.dom.Element)
	 */
	public void readFromXml(Element element) {
		try {
			// Descendant search: playlist elements are found under any wrapper, not only the
			// playlists tag.
			NodeList nodes = element.getElementsByTagName(PLAYLIST_TAG);
			
			Element e = null;
	    	if (null != nodes) {
	    		for (int i = 0; i < nodes.getLength(); i++) {
	    			// converting node to known type
	    			e = (Element) nodes.item(i);
	    			
	    			// create playlist
	        		Playlist tmp = new Playlist();
	        		
	        		// read playlist data from the file
	        		tmp.readFromXml(e);
	        
	        		// register the playlist after initilaize
	        		registerPlaylist(tmp);
	    		}
	    	}	
		} catch (Exception ex) {
			Debug.logException(ex, "Can't read Playlists from xml.", Debug.ErrorLevel.INFO);
		}
	}
	
	/* (non-Javadoc)
	 * @see qnext.external.services.lib.external.util.xml.Dumpable#writeToXml(org.w3c.dom.Element)
	 */
	public void writeToXml(Element element) {
			// create the playlists element under the given element
			Element nelmet = LongParser.createChild(element, PLAYLISTS_TAG);
			
			// write every playlist into it
			if (null != playlists) {
				for (int i = 0; i < playlists.size(); i++) {
					Playlist playlist = (Playlist) playlists.get(i);
					
					playlist.writeToXml(nelmet);
				}			
			} else {
				Debug.printMessage("unispected object ", Debug.ErrorLevel.INFO, false);
			}
	}
	
	/**
	 * Reads playlists stored in the legacy xml format.
	 */
	public void readLegacyXml(Element element) {
	// Legacy data uses different tag and attribute names but the same shared and duid attribute
	// names.
	NodeList nodes = element.getElementsByTagName(LEGACY_PLAYLISTS_TAG);
	if (null != nodes && 0 < nodes.getLength()) {
		
		Node node;
		NodeList songs;
		Node song;
		String value;
		
    	for (int i = 0, jlen = nodes.getLength(); i < jlen; i++) {
    		node = nodes.item(i);
    		
    		// Text and whitespace nodes are skipped, both here and among the song children below.
    		if (node.getNodeType() == Node.ELEMENT_NODE) {
	    		// extract playlist properties
	    		NamedNodeMap nodeAttributeMap = node.getAttributes();
	    		String name = LongParser.getAttributeValue(
	    				nodeAttributeMap, LEGACY_PLAYLIST_NAME_ATTR, null);
	    		Boolean shared = LongParser.getAttributeFlag(nodeAttributeMap, 
	    				SHARED_ATTR, DEFAULT_FLAG);
	    		String duid = LongParser.getAttributeValue(
	    				nodeAttributeMap, DUID_ATTR, null);
	    		    		
	    		List songItems = new ArrayList();
	    			    		
	    		// read the song items
	    		songs = node.getChildNodes();
	    		for (int c = 0; c < songs.getLength(); c++) {		
	    			// extract node
	    			song = songs.item(c);
	    			
	    			if (song.getNodeType() == Node.ELEMENT_NODE) {
		    			// extract SONG_DUID attribute from song element
		    			NamedNodeMap songAttributeMap = song.getAttributes();
						value = LongParser.getAttributeValue(
								songAttributeMap, LEGACY_SONG_DUID_ATTR, null);
						
						// add the item to the collection
						songItems.add(new Duid(Long.parseLong(value)));					
	    			}
	    		}
	    		
	    		// Registered before duid and shared are applied; the name list does not depend on
	    		// them.
	    		Playlist tmp = createPlaylistWithSongs(name, songItems);
	    		
				if (null != duid) {
					tmp.setDuid(Duid.parseDuid(duid));
				}

	    		// setShared assigns a duid only when none was read from the file.
	    		if (true == shared.booleanValue()) {
	    			// set shared flag to the playlist if it was set in the file
	    		    tmp.setShared(shared);
	    		}
    		}
    	}
	}
	}
}
