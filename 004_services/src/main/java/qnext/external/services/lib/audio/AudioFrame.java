package qnext.external.services.lib.audio;

import javazoom.jlgui.basicplayer.BasicPlayerEvent;

/**
 * Player event: the code is the player state (8 is the end of the media). The shared instances
 * below, with codes under -1, tell the end of a song, a reset and the errors; they are compared by
 * identity.
 */
public class AudioFrame extends BasicPlayerEvent
{
	/**
	 * The codes under -1 keep clear of the player's own state codes, and the frames have no
	 * source; listeners tell them apart by identity.
	 */
	public static final AudioFrame END = new AudioFrame(null, -2, 0, 0, null);
	public static final AudioFrame RESET = new AudioFrame(null, -3, 0, 0, null);
	public static final AudioFrame ERROR_UNSUPPORTED_FILE = new AudioFrame(null, -4, 0, 0, null);
	public static final AudioFrame ERROR_NO_LINE = new AudioFrame(null, -5, 0, 0, null);
	public static final AudioFrame ERROR_NO_RESPONSE = new AudioFrame(null, -6, 0, 0, null);
	public static final AudioFrame ERROR_PLAYBACK = new AudioFrame(null, -7, 0, 0, null);
	public static final AudioFrame ERROR_SERVER_CONFIG = new AudioFrame(null, -8, 0, 0, null);

	public AudioFrame(Object source, int code, int position, double value, Object description)
	{
		super(source, code, position, value, description);
	}

	/**
	 * The event code, read as the player state.
	 */
	public int getState()
	{
		return getCode();
	}
}
