/*
 * Builds the media library of a temporary music folder through MediaLibraryManager and checks what
 * a search finds: the tags of a generated MP3, the name and length of a generated WAVE, and the
 * author and genre categories. The first manager is then closed and a third song is written. A
 * second manager on the same account folder must then reach three songs. build waits for the
 * manager's listener, and waitForCount polls getCurrent. A separate test reads a manifest version
 * that contains letters.
 */
package qnext.external.services.jukebox.common.debug;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import qnext.external.services.lib.core.PairConsumer;
import qnext.external.services.lib.core.Uid;
import qnext.external.services.lib.data.resource2.Entity;
import qnext.external.services.lib.data.resource2.Resource;
import qnext.external.services.lib.external.util.FileUtil;

/**
 * The library of the shared folder is built into HSQLDB, and found again (with a new file)
 * when the zone starts again.
 */
public class MediaLibraryBuildTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void buildsAndRescansLibrary() throws Exception
	{
		File music = temp.newFolder("music");
		String account = temp.newFolder("account").getPath();
		writeMp3(new File(music, "rain.mp3"), "Rain Song", "The Testers", "First Album", "(17)");
		writeWave(new File(music, "quiet.wav"), 2);

		MediaLibraryManager manager = build(music, account);
		MediaLibrary library = waitForCount(manager, 2);

		Resource song = find(library, "Rain");
		assertEquals("The Testers", song.get("author"));
		assertEquals("First Album", song.get("album"));
		// The genre written as "(17)" is expected back as the name "Rock", while "Jazz" below is
		// stored as plain text.
		assertEquals("Rock", song.get("genre"));
		// 1045000 µs is the 1.045 s of the 40 frames that writeMp3 writes.
		assertEquals(1045000L, ((Number) song.get("duration")).longValue());
		Resource wave = find(library, "quiet");
		// The wave has no tags, so its title is expected to be the file name.
		assertEquals("quiet.wav", wave.get("title"));
		// Two seconds at 8000 Hz, 16-bit mono is 32000 bytes, or 16000 frames, and 16000 × 1000000
		// / 8000 gives 2000000 µs.
		assertEquals(2000000L, ((Number) wave.get("duration")).longValue());
		assertTrue(childNames(library, "author").contains("The Testers"));
		assertTrue(childNames(library, "genre").contains("Rock"));

		manager.close();
		Thread.sleep(1000);
		writeMp3(new File(music, "snow.mp3"), "Snow Song", "Other Band", "Second Album", "Jazz");
		// This uses the same account folder as before, so the second manager must find the two
		// earlier songs again plus snow.mp3, three in all.
		MediaLibraryManager again = build(music, account);
		library = waitForCount(again, 3);
		assertEquals("Jazz", find(library, "Snow").get("genre"));
		again.close();
	}

	/** A version component with letters reads as its leading digits, or 0 when it has none */
	@Test
	public void formatsAVersionWithLetters() throws Exception
	{
		File manifest = temp.newFile("MANIFEST.MF");
		Files.write(manifest.toPath(), "Manifest-Version: 1.0\nJar-Version: 2.1b.x.3beta\n\n".getBytes("UTF-8"));
		// Each component is padded to the width of its pattern entry: "1b" reads 1 and becomes
		// "01", "x" has no digits and becomes "00", and "3beta" becomes "3".
		assertEquals("2.01.00.3", FileUtil.getFormattedManifestVersion(manifest.getPath(), new String[] {"0", "00", "00", "0"}));
	}

	/** The manager of the folder's library once its build has ended (the manager's listener hears it) */
	private static MediaLibraryManager build(File music, String account) throws InterruptedException
	{
		final CountDownLatch built = new CountDownLatch(1);
		MediaLibraryManager manager = new MediaLibraryManager(new PairConsumer() {
			public void accept(Object key, Object value) {
				// Any call of the listener counts as the end of the build, and the latch of one
				// only needs the first call.
				built.countDown();
			}
		}, account);
		manager.initialize("1001", Collections.singletonList(music), 60000L);
		assertTrue(built.await(20, TimeUnit.SECONDS));
		return manager;
	}

	private static MediaLibrary waitForCount(MediaLibraryManager manager, int count) throws InterruptedException
	{
		// Up to 100 tries, 200 ms apart, give about 20 seconds; a library with more songs than
		// asked for also passes.
		for (int i = 0; i < 100; i++) {
			MediaLibrary library = manager.getCurrent();
			if (null != library && library.getCount() >= count) {
				return library;
			}
			Thread.sleep(200);
		}
		throw new AssertionError("library did not reach " + count + " songs");
	}

	private static Resource find(MediaLibrary library, String text)
	{
		Collection found = library.searchEntries(null, text);
		assertEquals(1, found.size());
		return library.getInfo((Uid) found.iterator().next());
	}

	private static List childNames(MediaLibrary library, String category)
	{
		List names = new ArrayList();
		for (Enumeration e = library.keys(); e.hasMoreElements();) {
			Entity root = (Entity) e.nextElement();
			if (category.equals(root.getName())) {
				// Only the root entity named after the category is expanded, and the names of its
				// children are collected.
				for (Iterator itr = library.listChildren(root.getUid()).iterator(); itr.hasNext();) {
					names.add(((Entity) itr.next()).getName());
				}
			}
		}
		return names;
	}

	/** An MPEG-1 layer III file of 40 silent frames (1.045 s) behind an ID3v2.3 tag. */
	public static void writeMp3(File file, String title, String artist, String album, String genre) throws IOException
	{
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		String[][] tags = {{"TIT2", title}, {"TPE1", artist}, {"TALB", album}, {"TCON", genre}};
		for (int i = 0; i < tags.length; i++) {
			byte[] text = tags[i][1].getBytes("ISO-8859-1");
			// Each frame header is the four-letter id, a four-byte big-endian size and two zero
			// flag bytes, and the seventh zero byte is the text encoding (ISO-8859-1). That byte
			// is why the size is the text length plus one, for example 10 for "Rain Song".
			int size = text.length + 1;
			frames.write(tags[i][0].getBytes("ISO-8859-1"));
			frames.write(new byte[] {(byte) (size >>> 24), (byte) (size >>> 16), (byte) (size >>> 8), (byte) size, 0, 0, 0});
			frames.write(text);
		}
		int size = frames.size();
		OutputStream out = new FileOutputStream(file);
		// The ten-byte ID3v2.3 header is "ID3", version 3, revision 0 and no flags, followed by
		// the frames' size in four bytes of seven bits each, so a size of 200 is written as 0, 0,
		// 1, 72.
		out.write(new byte[] {'I', 'D', '3', 3, 0, 0, (byte) ((size >> 21) & 0x7f), (byte) ((size >> 14) & 0x7f),
			(byte) ((size >> 7) & 0x7f), (byte) (size & 0x7f)});
		frames.writeTo(out);
		for (int i = 0; i < 40; i++) {
			byte[] frame = new byte[417];
			frame[0] = (byte) 0xFF;
			frame[1] = (byte) 0xFB;
			frame[2] = (byte) 0x90;
			out.write(frame);
		}
		out.close();
	}

	private static void writeWave(File file, int seconds) throws IOException
	{
		AudioFormat format = new AudioFormat(8000f, 16, 1, true, false);
		byte[] pcm = new byte[16000 * seconds];
		// The stream length is given in frames of two bytes, one 16-bit mono sample each.
		AudioInputStream in = new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2);
		AudioSystem.write(in, AudioFileFormat.Type.WAVE, file);
	}
}
