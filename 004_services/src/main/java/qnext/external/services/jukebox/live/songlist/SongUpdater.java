package qnext.external.services.jukebox.live.songlist;

import qnext.external.services.common.data.Duid;

/**
 * Adds songs to and removes them from the search list.
 */
public interface SongUpdater {

	/**
	 * Add or remove a song.
	 * 
	 * @param id id of the song
	 * @param add true to add the song, false to remove it
	 */	
	public void updateSong(Duid id, boolean add);

	/**
	 * Add or remove all songs.
	 */
	public void updateAll(boolean add);
	
	/**
	 * Is the song with this Duid in the search list?
	 * 
	 * @param duid
	 * @return TRUE if yes.
	 */
	public boolean containsSong(Duid duid);
	

}
