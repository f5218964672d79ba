package qnext.external.services.jukebox.client.control;

import qnext.external.services.common.data.Duid;

/**
 * Playback state values, and the texts of the columns of a song row.
 */
public interface PlaybackCodes {

	/**
	 * States numbered 0 to 5; the shown code only declares these values.
	 */
	public int STATE_READY = 0;
	public int STATE_LOADING = 1;
	public int STATE_PAUSED = 2;
	public int STATE_PLAYING = 3;
	public int STATE_ENDED = 4;
	public int STATE_ERROR = 5;

	public Duid getDuid();

	public String getTitle();

	public String getArtist();

	public String getKnownArtist();

	public String getAlbum();

	public String getKnownAlbum();

	public String getGenre();

	public String getKnownGenre();

	public String getDuration();

}
