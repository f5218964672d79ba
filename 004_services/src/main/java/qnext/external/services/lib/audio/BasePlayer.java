package qnext.external.services.lib.audio;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import javazoom.jlgui.basicplayer.BasicPlayer;
import javazoom.jlgui.basicplayer.BasicPlayerEvent;
import javazoom.jlgui.basicplayer.BasicPlayerException;
import javazoom.jlgui.basicplayer.BasicPlayerListener;

/**
 * Java Sound player of a stream (the library's BasicPlayer). Its progress and opening go straight
 * to the audio listener, its state changes and the errors reported by subclasses go through an
 * event queue; its failures are PlayerExceptions.
 */
public class BasePlayer extends BasicPlayer implements BasicPlayerListener
{
	/** Line the PCM is written to, null while none is open **/
	protected SourceDataLine line;
	/**
	 * Guards line: createLine sets it, destroy clears it, stopPlayback and flush use it, from
	 * different threads.
	 */
	protected final Object lineLock = new Object();

	private final int priority;
	/**
	 * State changes and reported errors are queued here rather than sent straight to the listener.
	 */
	private final EventDispatcher dispatcher = new EventDispatcher();
	private AudioListener audioListener;
	private double gain = 1.0;
	/**
	 * -1 until the first progress callback of the current stream; open resets it.
	 */
	private long position = -1;

	/**
	 * @param priority Priority of the playing thread
	 */
	public BasePlayer(int priority)
	{
		this.priority = priority;
		// The player hears its own library events, to keep the position and pass them on.
		addBasicPlayerListener(this);
		// Started here and stopped only by destroy.
		dispatcher.start();
	}

	public void setAudioListener(AudioListener listener)
	{
		audioListener = listener;
	}

	/**
	 * @param kbytes Size of the line buffer in kilobytes
	 */
	public void setBufferSize(long kbytes)
	{
		// Example: 64 kilobytes gives a 65536-byte line buffer.
		setLineBufferSize((int) kbytes * 1024);
	}

	/**
	 * @return Microseconds played, -1 before playback reported any
	 */
	public long getPosition()
	{
		return position;
	}

	/**
	 * Reads the file format before the audio stream: read after it, the stream is already past
	 * its header.
	 */
	@Override
	protected void initAudioInputStream(InputStream stream) throws UnsupportedAudioFileException, IOException
	{
		m_audioFileFormat = AudioSystem.getAudioFileFormat(stream);
		m_audioInputStream = AudioSystem.getAudioInputStream(stream);
	}

	@Override
	protected void createLine() throws LineUnavailableException
	{
		super.createLine();
		synchronized (lineLock)
		{
			// Set under the lock, so stopPlayback and flush on other threads see the new line.
			line = m_line;
		}
	}

	/**
	 * Closes the line before the library stops playback: stopping waits for the playing thread,
	 * which the library's flush lets write again before the line stops, and a write into a
	 * stopped full line would wait for ever; a closed line takes no more.
	 */
	@Override
	protected void stopPlayback()
	{
		synchronized (lineLock)
		{
			// Only the line of a playing or paused stream is closed; otherwise the library's stop
			// is left to itself.
			if (null != line && (PLAYING == getStatus() || PAUSED == getStatus()))
			{
				line.close();
			}
		}
		// After the close, so a write of the playing thread returns and stopping can finish.
		super.stopPlayback();
	}

	/** Drops the PCM written to the line and not played yet **/
	public void flush()
	{
		synchronized (lineLock)
		{
			if (null != line)
			{
				line.flush();
			}
		}
	}

	/** Pauses playback without a user request, or resumes it **/
	protected void setSuspended(boolean suspended)
	{
		if (suspended)
		{
			pausePlayback();
		}
		else
		{
			resumePlayback();
		}
	}

	/** Sends an error frame to the listener **/
	protected void reportError(AudioFrame frame)
	{
		// Errors go to the same queue as state changes, not straight to the listener.
		dispatcher.enqueue(frame, listeners());
	}

	private Collection listeners()
	{
		// The list is taken when the event happens: a listener set later gets none of the earlier
		// events.
		return (null == audioListener) ? Collections.EMPTY_LIST : Collections.singletonList(audioListener);
	}

	public void open(InputStream stream) throws PlayerException
	{
		try
		{
			// Reset before opening, so a new stream reports -1 until it plays.
			position = -1;
			super.open(stream);
		}
		catch (BasicPlayerException e)
		{
			throw wrap(e);
		}
	}

	public void play() throws PlayerException
	{
		try
		{
			super.play();
			// The playing thread exists only once play started it; its priority is set afterwards.
			if (null != m_thread)
			{
				m_thread.setPriority(priority);
			}
		}
		catch (BasicPlayerException e)
		{
			throw wrap(e);
		}
	}

	public void stop() throws PlayerException
	{
		try
		{
			super.stop();
		}
		catch (BasicPlayerException e)
		{
			throw wrap(e);
		}
	}

	public void pause() throws PlayerException
	{
		try
		{
			super.pause();
		}
		catch (BasicPlayerException e)
		{
			throw wrap(e);
		}
	}

	public void resume() throws PlayerException
	{
		try
		{
			super.resume();
		}
		catch (BasicPlayerException e)
		{
			throw wrap(e);
		}
	}

	/**
	 * @param value Gain from 0 (silent) to 1
	 */
	public void setGain(double value) throws PlayerException
	{
		try
		{
			super.setGain(value);
			// Kept only after the library accepted the value, so getGain never reports a gain that
			// failed.
			gain = value;
		}
		catch (BasicPlayerException e)
		{
			throw wrap(e);
		}
	}

	public double getGain()
	{
		return gain;
	}

	/**
	 * Moves the gain to the value in small steps over half a second.
	 */
	public void fadeGain(final Float value)
	{
		// The start value is taken once; the fade runs on its own thread and this call returns at
		// once.
		final double from = gain;
		new Thread("Player gain fade")
		{
			public void run()
			{
				for (int i = 1; i <= 10; i++)
				{
					try
					{
						// Step i of 10 sets from + (to - from) * i / 10: from 0.2 to 0.8 the first
						// step is 0.26, the last 0.8.
						setGain(from + (value.doubleValue() - from) * i / 10);
						Thread.sleep(50);
					}
					catch (Exception e)
					{
						// A failed step or an interrupt ends the fade, leaving the gain of the
						// last step set.
						return;
					}
				}
			}
		}.start();
	}

	private static PlayerException wrap(BasicPlayerException e)
	{
		// The library's cause, when it has one, becomes the cause, so the PlayerException names
		// the real failure.
		return new PlayerException((null == e.getCause()) ? e : e.getCause());
	}

	/** Stops playback and the event queue **/
	public void destroy()
	{
		// Removed first, so the stop below sends no state events into a queue that is about to
		// stop.
		removeBasicPlayerListener(this);
		try
		{
			// The library's stop, so a failure is ignored here instead of being wrapped.
			super.stop();
		}
		catch (BasicPlayerException e)
		{
			// nothing is playing
		}
		synchronized (lineLock)
		{
			line = null;
		}
		dispatcher.stop();
	}

	public void opened(Object stream, Map properties)
	{
		if (null != audioListener)
		{
			audioListener.onEvent(stream, properties);
		}
	}

	public void progress(int bytesRead, long microseconds, byte[] pcm, Map properties)
	{
		// Kept before the listener is told, so a listener calling getPosition sees the time of
		// this data.
		position = microseconds;
		if (null != audioListener)
		{
			audioListener.onData(bytesRead, position, pcm, properties);
		}
	}

	public void stateUpdated(BasicPlayerEvent event)
	{
		// Copied field by field into the queue, together with the listener of this moment.
		dispatcher.postEvent(event.getSource(), event.getCode(), event.getPosition(), event.getValue(),
			event.getDescription(), listeners());
	}

	public void setController(javazoom.jlgui.basicplayer.BasicController controller)
	{
	}
}
