package qnext.external.services.lib.audio.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import qnext.external.services.lib.audio.AudioFiles;
import qnext.external.services.lib.io.file.PatternFileFilter;

/**
 * The audio back end: reading, converting, writing and playing audio files, and its extension
 * filter.
 */
public class AudioBackendTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final AudioBackend backend = AudioSystemHolder.getInstance();

    /** Reads the whole stream as PCM, decoding it first when it is compressed. */
    private long pcmBytes(AudioInputStream in) throws IOException
    {
        AudioFormat f = in.getFormat();
        // MP3 and Ogg are decoded to 16-bit little-endian PCM before the bytes are counted.
        if (!f.getEncoding().toString().startsWith("PCM"))
            in = backend.getAudioInputStream(new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, f.getSampleRate(), 16,
                f.getChannels(), f.getChannels() * 2, f.getSampleRate(), false), in);
        byte[] b = new byte[4096];
        long total = 0;
        for (int n; (n = in.read(b)) >= 0;)
            total += n;
        in.close();
        return total;
    }

    @Test
    public void opensEachFormatByItsExtensionAsPcm() throws Exception
    {
        File dir = tmp.getRoot();
        File[] files = { AudioFiles.write(dir, "a.wav", AudioFileFormat.Type.WAVE, 1),
            AudioFiles.write(dir, "a.au", AudioFileFormat.Type.AU, 1),
            AudioFiles.write(dir, "a.aif", AudioFileFormat.Type.AIFF, 1),
            AudioFiles.copy("tone.mp3", dir, "a.mp3"), AudioFiles.copy("tone.ogg", dir, "a.ogg") };
        String[] types = { "WAVE", "AU", "AIFF", "MP3", "OGG" };
        // A 1 s tone at 8000 Hz, 16-bit mono, is 16000 PCM bytes. The copied compressed files only
        // have to reach their minimum.
        long[] min = { 16000, 16000, 16000, 8000, 40000 };
        for (int i = 0; i < files.length; i++)
        {
            AudioFileFormat aff = backend.getAudioFileFormat(files[i]);
            assertEquals(files[i].getName(), types[i], aff.getType().toString());
            assertEquals(8000f, aff.getFormat().getSampleRate(), 0f);
            assertTrue(files[i].getName(), pcmBytes(backend.getAudioInputStream(files[i])) >= min[i]);
        }
        // a URL and a bare stream try the readers in turn
        assertEquals("AU", backend.getAudioFileFormat(files[1].toURI().toURL()).getType().toString());
        // A bare stream of the 1 s AIFF gives exactly 16000 PCM bytes, header excluded.
        assertEquals(16000, pcmBytes(backend.getAudioInputStream(new BufferedInputStream(new FileInputStream(files[2])))));
    }

    @Test
    public void fileOfAnotherTypeThanItsExtensionFallsBackToAllReaders() throws Exception
    {
        // The content decides the type, so a WAVE file named .au is still read as WAVE.
        File wave = AudioFiles.write(tmp.getRoot(), "wave.au", AudioFileFormat.Type.WAVE, 0.5);
        assertEquals("WAVE", backend.getAudioFileFormat(wave).getType().toString());
        // Text fails with every reader, so the fallback ends in UnsupportedAudioFileException.
        File text = tmp.newFile("text.wav");
        java.nio.file.Files.write(text.toPath(), "no audio here, just some text to read".getBytes());
        try
        {
            backend.getAudioInputStream(text);
            fail("text read as audio");
        }
        catch (UnsupportedAudioFileException expected)
        {
        }
    }

    @Test
    public void convertsPcmAndRejectsWhatNoConverterTakes() throws Exception
    {
        AudioFormat bigEndian = new AudioFormat(8000f, 16, 1, true, true);
        AudioInputStream in = backend.getAudioInputStream(bigEndian, AudioFiles.tone(0.5));
        assertTrue(in.getFormat().matches(bigEndian));
        byte[] b = new byte[4];
        in.read(b);
        // Each read takes 4 bytes, two samples. After the second read, b holds samples 2 and 3,
        // and b[0..1] is the third sample.
        in.read(b);
        // the third sample of the tone, high byte first
        int v = (int) (8000 * Math.sin(2 * Math.PI * 440 * 2 / 8000.0));
        assertEquals((byte) (v >> 8), b[0]);
        assertEquals((byte) v, b[1]);

        AudioFormat stereo = new AudioFormat(8000f, 16, 2, true, false);
        assertTrue(backend.isConversionSupported(stereo, AudioFiles.PCM));
        // Mono to stereo doubles the bytes: 0.5 s is 8000 bytes mono and 16000 stereo.
        assertEquals(16000, pcmBytes(backend.getAudioInputStream(stereo, AudioFiles.tone(0.5))));

        // No converter takes this encoding, so both the check and the conversion refuse it.
        AudioFormat vorbis = new AudioFormat(new AudioFormat.Encoding("VORBISENC"), 8000f, -1, 1, -1, -1, false);
        assertFalse(backend.isConversionSupported(vorbis, AudioFiles.PCM));
        try
        {
            backend.getAudioInputStream(vorbis, AudioFiles.tone(0.1));
            fail("converted to an encoding no converter takes");
        }
        catch (IllegalArgumentException expected)
        {
        }
    }

    @Test
    public void writesEachWritableTypeAndNoMp3() throws Exception
    {
        AudioFileFormat.Type[] types = { AudioFileFormat.Type.WAVE, AudioFileFormat.Type.AU, AudioFileFormat.Type.AIFF };
        assertTrue(Arrays.asList(backend.getAudioFileTypes()).containsAll(Arrays.asList(types)));
        for (int i = 0; i < types.length; i++)
        {
            File out = new File(tmp.getRoot(), "out." + types[i].getExtension());
            // The count includes the header, so it exceeds the 8000 data bytes of 0.5 s.
            assertTrue(backend.write(AudioFiles.tone(0.5), types[i], out) > 8000);
            AudioFileFormat back = backend.getAudioFileFormat(out);
            assertEquals(types[i], back.getType());
            // 0.5 s at 8000 Hz is 4000 frames.
            assertEquals(4000, back.getFrameLength());
        }
        // The MP3 type comes from a read file, since AudioFileFormat.Type has no MP3 constant.
        AudioFileFormat.Type mp3 = backend.getAudioFileFormat(AudioFiles.copy("tone.mp3", tmp.getRoot(), "t.mp3")).getType();
        assertFalse(backend.isFileTypeSupported(mp3, AudioFiles.tone(0.1)));
        try
        {
            backend.write(AudioFiles.tone(0.1), mp3, new File(tmp.getRoot(), "x.mp3"));
            fail("wrote MP3 without an encoder");
        }
        catch (IllegalArgumentException expected)
        {
        }
    }

    @Test
    public void extensionFilterTakesSupportedFilesAndFoldersOnly() throws Exception
    {
        String keys = backend.getFormatKeys();
        PatternFileFilter all = new PatternFileFilter(false, keys);
        assertTrue(all.accept(new File("Song.MP3")));
        assertTrue(all.accept(new File("x.ogg")));
        assertTrue(all.accept(new File("x.aiff")));
        assertFalse(all.accept(new File("x.txt")));
        // A bare name with no dot does not count as having the extension.
        assertFalse(all.accept(new File("mp3")));
        assertTrue(all.accept(tmp.getRoot()));

        PatternFileFilter ogg = new PatternFileFilter("*.ogg");
        assertFalse(ogg.accept(new File("x.wav")));
        // Matching ignores case and the parent folder.
        assertTrue(ogg.accept(new File("dir", "x.OGG")));
        PatternFileFilter glob = new PatternFileFilter("a?[0-9].*", false, false);
        assertTrue(glob.accept(new File("ab7.txt")));
        // The character after "a?" must be a digit, and in "ab.txt" it is the dot.
        assertFalse(glob.accept(new File("ab.txt")));
        assertFalse(glob.accept(tmp.getRoot()));
    }
}
