package qnext.external.services.jukebox.client.data;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.DuidGenerator;
import qnext.external.services.lib.external.util.xml.Dumpable;
import qnext.external.services.lib.external.util.xml.LongParser;

/**
 * A playlist container class.
 */
public class Playlist implements Dumpable, PlaylistXmlKeys {

	/** Name of the playlist */
	private String name;

	/** Duid of the playlist */
	private Duid duid;

	/** Playlist shared flag setting */
	private boolean shared;

	/** List of songs contained in the playlist */
	private List songs;

	/* ##### DEFAULTS ##### */
	private static final boolean DEFAULT_SHARED = false;

	/**
	 * Constructor
	 */
	public Playlist() {
		// Leaves the name and duid null and gives the playlist a new empty song list.
		this(null);
	}

	/**
	 * Constructor
	 * 
	 * @param name name of the playlist
	 */
	public Playlist(String name) {
		this(name, null, null);
	}

	/**
	 * Constructor accepting playlist's Name and list of Songs
	 * 
	 * @param name name of the playlist
	 * @param songs list of songs duids
	 */
	public Playlist(String name, List songs) {
		this(name, songs, null);
	}

	/**
	 * Constuctor accepting playlist name, songs, duid and shared flag
	 * 
	 * @param name name of the playlist
	 * @param songs list of duids
	 * @param duid duid of the playlist
	 * @param shared shared flag
	 */
	public Playlist(String name, List songs, Duid duid, boolean shared) {
		this(name, songs, duid);
		// Assigned directly, so unlike setShared this assigns no duid.
		this.shared = shared;
	}

	/**
	 * Constuctor accepting playlist name, songs, and duid
	 * 
	 * @param name name of the playlist
	 * @param songs list of duids
	 * @param duid duid of the playlist
	 */
	public Playlist(String name, List songs, Duid duid) {
		// set playlist's name
		if (null != name) {
			this.name = name;
		}

		// set playlist's songs
		if (null != songs) {
			// The given list is kept without copying, so the caller and the playlist share it.
			this.songs = songs;
		} else {
			// create new list of songs
			this.songs = new ArrayList();
		}

		if (null != duid) {
			this.duid = duid;
		}
	}

	public boolean isShared() {
		return shared;
	}

	/**
	 * Changes the shared flag, assigning a new duid first if the playlist has none.
	 */
	public void setShared(boolean shared) {
		// An unchanged flag returns early, so no duid is generated.
		if (this.shared == shared) {
			// not changed
			return;
		} else {
			// changed
			if (null == duid) {
				// assign a duid for this playlist if did not assigned
				duid = DuidGenerator.next();
			}

			this.shared = shared;
		}
	}

	public Duid getDuid() {
		return duid;
	}

	public void setDuid(Duid duid) {
		this.duid = duid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List getSongs() {
		return songs;
	}

	public int getSongCount() {
		return songs.size();
	}

	/**
	 * Replaces the first occurrence of the old song with the new one at the same position.
	 */
	public void replaceSong(Duid oldSong, Duid newSong) {
		// Only the first occurrence is replaced and its position is kept; a missing song changes
		// nothing.
		int indx = songs.indexOf(oldSong);
		if (-1 != indx) {
			songs.remove(indx);
			songs.add(indx, newSong);	
		}		
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.lib.external.util.xml.Dumpable#readFromXml(org.w3c.dom.Element)
	 */
	public void readFromXml(Element element) {
		NodeList nodes = null;
		
		// read the playlist attributes and sets
		NamedNodeMap attrs = element.getAttributes();
		// Attributes are read onto the existing object, but songs are appended to any already
		// held.
		setName(LongParser.getAttributeValue(attrs, NAME_ATTR, null));
		
		// set shared flag 
		shared = Boolean.valueOf(LongParser.getAttributeFlag(attrs, SHARED_ATTR, DEFAULT_SHARED)).booleanValue();
		
		// set duid of the playlist
		String duid = LongParser.getAttributeValue(attrs, DUID_ATTR, null);
		if (null != duid) {
			// Without a duid attribute the current duid is kept.
			setDuid(Duid.parseDuid(duid));
		}
	
		// read songs from xml element
		nodes = element.getElementsByTagName(SONG_TAG);
		
		if (null != nodes) {
			String sduid;		
	    	for (int i = 0; i < nodes.getLength(); i++) {
	    		// A song element without a duid yields null here, and parseLong then throws
	    		// NumberFormatException.
	    		sduid = LongParser.getAttributeValue(nodes.item(i).getAttributes(), DUID_ATTR_ALT, null);
	    		Duid duid2 = new Duid(Long.parseLong(sduid));
	    		songs.add(duid2);
	    	}	
		}	
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.lib.external.util.xml.Dumpable#writeToXml(org.w3c.dom.Element)
	 */
	public void writeToXml(Element element) {
		// create playlist element
		Element playlist = LongParser.createChild(element, PLAYLIST_TAG);
		
		// set playlist attributes
		playlist.setAttribute(NAME_ATTR, name);
		
		// set duid attribute
		if (null != duid) {
			// Written as the long value, which matches what parseDuid is given on read.
			playlist.setAttribute(DUID_ATTR, String.valueOf(duid.longValue()));
		}

		// the shared flag is written only when it is set
		if (true == shared) {
			// A false flag writes no attribute; reading falls back to DEFAULT_SHARED, which is
			// also false.
			playlist.setAttribute(SHARED_ATTR, String.valueOf(shared));
		}
		
		Element song;
		
		for (int i = 0; i < songs.size(); i++) {
			Duid songDuid = (Duid) songs.get(i);
			song = LongParser.createChild(playlist, SONG_TAG);
			// Written with toString while the reader parses it as a long, so both must give the
			// same digits.
			song.setAttribute(DUID_ATTR, songDuid.toString());
		}
	}
}
