package qnext.external.services.jukebox.client.stream;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

import qnext.external.services.jukebox.common.debug.MediaLibraryBuildTest;
import qnext.external.services.lib.audio.AudioFrame;
import qnext.external.services.lib.audio.AudioListener;

/**
 * The player under the jukebox client: a stream plays through the sound output to its end with
 * its position reported, also a song that came in whole in fewer bytes than one read; a stream it
 * cannot read gives the error frame the status line shows.
 */
public class AudioPlayerTest
{
	/**
	 * JUnit makes a new instance for each test, so every test starts with an empty queue and a
	 * position of -1.
	 */
	private final LinkedBlockingQueue frames = new LinkedBlockingQueue();
	/**
	 * Written on the player's thread and read on the test's, hence volatile. Only the last index
	 * reported is kept.
	 */
	private volatile long position = -1;

	private final AudioListener listener = new AudioListener() {
		public void onEvent(Object eventId, Map keypair) {
		}

		public void onData(int eventId, long index, byte[] buff, Map keypair) {
			position = index;
		}

		public void onFrame(AudioFrame frame) {
			frames.add(frame);
		}
	};

	@Test
	public void playsStreamToItsEnd() throws Exception
	{
		AudioFormat format = new AudioFormat(8000f, 16, 1, true, false);
		ByteArrayOutputStream wave = new ByteArrayOutputStream();
		// 48000 bytes of 16-bit mono audio are 24000 frames, which is 3 s at 8000 Hz.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[48000]), format, 24000),
			AudioFileFormat.Type.WAVE, wave);

		AudioPlayer player = new AudioPlayer();
		player.setAudioListener(listener);
		player.setStream(new ByteArrayInputStream(wave.toByteArray()));
		player.play();
		assertTrue(waitForState(8));
		// By the time state 8 arrives, the 3 s stream must have reported an index of at least
		// 2000000.
		assertTrue(position >= 2000000);
		player.destroy();
	}

	@Test
	public void playsSongShorterThanOneRead() throws Exception
	{
		File song = File.createTempFile("short", ".mp3");
		song.deleteOnExit();
		MediaLibraryBuildTest.writeMp3(song, "Short Song", "The Testers", "First Album", "(17)");
		byte[] mp3 = Files.readAllBytes(song.toPath());
		// the tag and ten frames, all in the stream before the player opens it
		NetInputStream in = new NetInputStream(128000, null);
		// writeMp3 writes 40 frames of 417 bytes. Dropping 30 of them leaves 10 frames (4170
		// bytes) after the tag.
		in.updateData(Arrays.copyOf(mp3, mp3.length - 30 * 417));
		// All the bytes and the end mark are in place before play(), so the outcome does not
		// depend on when data arrives.
		in.setEndOfStream(true);

		AudioPlayer player = new AudioPlayer();
		player.setAudioListener(listener);
		player.setStream(in);
		player.play();
		// the readers that tried its format read all of it and reset to its start
		assertTrue(waitForState(8));
		assertTrue(position > 0);
		player.destroy();
	}

	@Test
	public void unreadableStreamReportsError() throws Exception
	{
		AudioPlayer player = new AudioPlayer();
		player.setAudioListener(listener);
		player.setStream(new ByteArrayInputStream(new byte[4096]));
		player.play();
		// Zero bytes carry no known audio header.
		AudioFrame frame = (AudioFrame) frames.poll(5, TimeUnit.SECONDS);
		// Frames of state -1 or above are skipped. If 5 s pass with no frame, frame is null and
		// the assert fails.
		while (null != frame && frame.getState() >= -1) {
			frame = (AudioFrame) frames.poll(5, TimeUnit.SECONDS);
		}
		// The player must hand out the shared ERROR_UNSUPPORTED_FILE instance, not an equal copy.
		assertSame(AudioFrame.ERROR_UNSUPPORTED_FILE, frame);
		player.destroy();
	}

	/**
	 * Consumes frames until one has the given state; frames of other states are dropped. Each
	 * frame restarts the 5 s wait, so there is no overall limit while frames keep coming. Returns
	 * false only after 5 s with no frame.
	 */
	private boolean waitForState(int state) throws InterruptedException
	{
		AudioFrame frame;
		while (null != (frame = (AudioFrame) frames.poll(5, TimeUnit.SECONDS))) {
			if (state == frame.getState()) {
				return true;
			}
		}
		return false;
	}
}
