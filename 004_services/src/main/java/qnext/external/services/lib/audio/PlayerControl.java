package qnext.external.services.lib.audio;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * This interface defines the basic player controls.
 */
public interface PlayerControl
{
	/**
	 * Open an inputstream as the source of media to play.
	 *
	 * @param inputStream The inputstream to play.
	 */
	public void openStream (InputStream inputStream) throws PlayerException;

	/**
	 * Open the source of the media to play.
	 *
	 * @param file The file to play.
	 */
	public void open (File file) throws PlayerException;

	/**
	 * Open the source of the media to play.
	 *
	 * @param url A URL to the file to play.
	 */
	public void openUrl (URL url) throws PlayerException;

	/**
	 * Seek to a position (byte) within the stream.
	 *
	 * @param bytes The number of bytes into the stream to move to.
	 */
	public long seek (long bytes) throws PlayerException;

	/**
	 * Play current input stream.
	 */
	public void play () throws PlayerException;

	/**
	 * Stop playing the current stream, and close it.
	 */
	public void stop () throws PlayerException;

	/**
	 * Pause playing the current stream if it is being played.
	 */
	public void pause () throws PlayerException;

	/**
	 * Resume playing the current stream if it is paused.
	 */
	public void resume () throws PlayerException;

	/**
	 * This call will set the gain (aka volume) control.
	 *
	 * @param value The gain value.
	 */
	public void setGain (double value) throws PlayerException;

	/**
	 * This method will move the pan.
	 *
	 * @param value The value to pan to.
	 */
	public void setPan (double value) throws PlayerException;
}
