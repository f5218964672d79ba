/*
 * Checks AudioInfoReader's durations, seek tables and nominal bit rate against files whose byte
 * layout the tests know exactly: an MP3 with a tag before 40 same-size frames, and two seconds of
 * silence written through Java Sound as WAVE, AU and AIFF. Each expected offset comes from the
 * file length and the known amount of sample data. The last test puts the project's Java Sound
 * providers on the thread's context class loader, then checks that AudioSystem rejects a text file
 * and reports a WAVE file's duration.
 */
package qnext.external.services.lib.audio.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import qnext.external.services.jukebox.common.debug.MediaLibraryBuildTest;

/**
 * Durations and seek tables (start time in microseconds to file offset, a point a second)
 * of MP3, WAV, AU and AIFF files.
 */
public class AudioInfoReaderTest
{
	/**
	 * Each test writes into a fresh folder that JUnit removes afterwards, so a name such as a.wav
	 * can be reused from test to test.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void readsMp3FramesBehindTag() throws Exception
	{
		File file = temp.newFile("song.mp3");
		MediaLibraryBuildTest.writeMp3(file, "Title", "Artist", "Album", "Jazz");
		// At 128 kbit/s and 44100 Hz an MP3 frame is 144 * 128000 / 44100 = 417.96, floored to 417
		// bytes, so the 40 frames fill the last 16680 bytes and the tag ends where they begin.
		long tagEnd = file.length() - 40 * 417;

		// 40 frames of 1152 samples at 44100 Hz, each 26122 microseconds
		assertEquals(40 * 26122L, AudioInfoReader.getDuration(file));
		Map seek = AudioInfoReader.getSeekInfo(file);
		// The 40 frames last 40 * 26122 = 1044880 microseconds, so the table has only the point at
		// 0 and one near the first second.
		assertEquals(2, seek.size());
		assertEquals(new Long(tagEnd), seek.get(new Long(0)));
		// the first frame starting at a second or later: the 40th
		assertEquals(new Long(tagEnd + 39 * 417), seek.get(new Long(39 * 26122L)));
		assertEquals(new Long(128000), AudioInfoReader.getAudioInfo(file).get(AudioKeys.KEY_NOMINAL_BITRATE));
	}

	@Test
	public void readsWaveAuAndAiff() throws Exception
	{
		// 16-bit mono at 8000 Hz is 2 bytes a frame, 16000 bytes a second.
		AudioFormat pcm = new AudioFormat(8000f, 16, 1, true, false);
		File wave = write("a.wav", pcm, AudioFileFormat.Type.WAVE);
		// write stores 32000 bytes, which is 16000 frames or 2 s.
		assertEquals(2000000L, AudioInfoReader.getDuration(wave));
		Map seek = AudioInfoReader.getSeekInfo(wave);
		assertEquals(2, seek.size());
		// One second is 16000 bytes into the samples, which in this WAVE file begin behind a
		// 44-byte header.
		assertEquals(new Long(44 + 16000), seek.get(new Long(1000000)));

		// For mu-law, write converts the 16-bit samples to 8 bit, so the file holds 16000 sample
		// bytes and still lasts 2 s, with points at 0 and 1 s.
		File au = write("a.au", new AudioFormat(AudioFormat.Encoding.ULAW, 8000f, 8, 1, 1, 8000f, true), AudioFileFormat.Type.AU);
		assertEquals(2000000L, AudioInfoReader.getDuration(au));
		assertEquals(2, AudioInfoReader.getSeekInfo(au).size());

		// linear PCM in an AIFF file: the samples start behind the COMM and SSND headers
		File aiff = write("a.aif", new AudioFormat(8000f, 16, 1, true, true), AudioFileFormat.Type.AIFF);
		assertEquals(2000000L, AudioInfoReader.getDuration(aiff));
		// The samples are the last 32000 bytes of the file, so they begin at length minus 32000
		// and the one-second point is 16000 bytes further on.
		assertEquals(new Long(aiff.length() - 32000 + 16000), AudioInfoReader.getSeekInfo(aiff).get(new Long(1000000)));
	}

	@Test
	public void fileWithoutFramesHasNoSeekTable() throws Exception
	{
		File file = temp.newFile("noise.mp3");
		FileOutputStream out = new FileOutputStream(file);
		// 100000 zero bytes contain no MP3 frame header, so there is nothing to time.
		out.write(new byte[100000]);
		out.close();
		// A file that does not exist gives -1 rather than an exception.
		assertEquals(-1L, AudioInfoReader.getDuration(new File(temp.getRoot(), "missing.mp3")));
		try {
			// Both outcomes pass: a null table, or an UnsupportedAudioFileException from the
			// reader.
			assertNull(AudioInfoReader.getSeekInfo(file));
		} catch (javax.sound.sampled.UnsupportedAudioFileException e) {
			// no reader takes it either
		}
	}

	@Test
	public void jdkProvidersWorkWhenJavaSoundFindsThem() throws Exception
	{
		// Java Sound looks its providers up through the thread's class loader
		File spi = temp.newFolder("spi");
		File services = new File(spi, "META-INF/services");
		services.mkdirs();
		String sampled = "qnext.external.services.ext.audiocodecs.sampled.";
		Files.writeString(new File(services, "javax.sound.sampled.spi.AudioFileReader").toPath(), sampled + "file.wave.WaveFileReader");
		Files.writeString(new File(services, "javax.sound.sampled.spi.AudioFileWriter").toPath(), sampled + "file.wave.WaveFileWriter");
		Files.writeString(new File(services, "javax.sound.sampled.spi.FormatConversionProvider").toPath(), sampled + "convert.FormatConverter");
		File text = temp.newFile("notes.txt");
		Files.writeString(text.toPath(), "no sound in here");
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// The new loader's parent is the current one, so the test's own classes stay visible while
		// the service files under spi are added.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { spi.toURI().toURL() }, loader));
		try {
			try {
				// The text file must be refused; reaching fail() means some reader accepted it.
				AudioSystem.getAudioFileFormat(text);
				fail();
			} catch (UnsupportedAudioFileException e) {
				// no reader takes it
			}
			// 16 bit samples converted to 8 bit and written as WAVE, read back with the duration
			File wave = write("a.wav", new AudioFormat(8000f, 8, 1, false, false), AudioFileFormat.Type.WAVE);
			// The file format's properties carry the duration in microseconds: 2000000 for the 2 s
			// written.
			assertEquals(Long.valueOf(2000000L), AudioSystem.getAudioFileFormat(wave).properties().get("duration"));
		} finally {
			// Restoring the loader in finally keeps the extra providers away from later tests on
			// this thread, even after a failed assertion.
			Thread.currentThread().setContextClassLoader(loader);
		}
	}

	/**
	 * Makes 2 s of silence (32000 zero bytes as 16000 frames of 16-bit mono at 8000 Hz) in the
	 * target's byte order, converts it only when the requested format differs, and writes the file
	 * into the temporary folder.
	 */
	private File write(String name, AudioFormat format, AudioFileFormat.Type type) throws IOException
	{
		AudioFormat pcm = new AudioFormat(8000f, 16, 1, true, format.isBigEndian());
		AudioInputStream in = new AudioInputStream(new ByteArrayInputStream(new byte[32000]), pcm, 16000);
		// matches is false for the mu-law and the 8-bit unsigned formats, and their conversion
		// goes through AudioSystem's installed converters.
		if (false == format.matches(pcm)) {
			in = AudioSystem.getAudioInputStream(format, in);
		}
		File file = new File(temp.getRoot(), name);
		AudioSystem.write(in, type, file);
		return file;
	}
}
