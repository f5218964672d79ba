package qnext.external.services.lib.audio;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Audio files for the tests: WAV, AU and AIFF written through Java Sound, MP3 and Ogg copied from
 * the small files kept with the tests.
 */
public final class AudioFiles
{
    /**
     * 8 kHz, 16-bit, mono, signed and little-endian: 2 bytes per frame and 16000 bytes per second.
     */
    public static final AudioFormat PCM = new AudioFormat(8000f, 16, 1, true, false);

    /**
     * This path is relative to the working folder, so the tests must run from the project root.
     */
    private static final File KEPT = new File("002_services/src/test/resources/qnext/external/services/audio");

    /** A 440 Hz tone of the given length. */
    public static AudioInputStream tone(double seconds)
    {
        int frames = (int) (seconds * PCM.getFrameRate());
        byte[] pcm = new byte[frames * 2];
        for (int i = 0; i < frames; i++)
        {
            // An amplitude of 8000 stays well inside the 16-bit range.
            int v = (int) (8000 * Math.sin(2 * Math.PI * 440 * i / PCM.getFrameRate()));
            // Low byte first, to match the little-endian format.
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        return new AudioInputStream(new ByteArrayInputStream(pcm), PCM, frames);
    }

    public static File write(File dir, String name, AudioFileFormat.Type type, double seconds) throws IOException
    {
        File file = new File(dir, name);
        AudioSystem.write(tone(seconds), type, file);
        return file;
    }

    /** Copies "tone.mp3" or "tone.ogg" into the folder under the name. */
    public static File copy(String kept, File dir, String name) throws IOException
    {
        File file = new File(dir, name);
        Files.copy(new File(KEPT, kept).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    private AudioFiles()
    {
    }
}
