/*
 * Declares one backend for audio system queries, mixer, line and clip lookup, format conversion,
 * and reading and writing audio files, plus a list of supported file extension patterns. Callers
 * code against this single type so one implementation answers all of them; DefaultAudioProvider
 * implements it with its own readers, writers and converters.
 */
package qnext.external.services.lib.audio.backend;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * All-in-one interface with the same method signatures as
 * <code>javax.sound.sampled.AudioSystem</code> and
 * <code>javax.sound.sampled.spi.FormatConversionProvider</code>.
 * A shared instance is available from the AudioSystemHolder class.
 */
public interface AudioBackend {

    /**
     * Has the same value as AudioSystem.NOT_SPECIFIED, which the standard API uses for a format or
     * length field that is not given.
     */
    int NONE = -1;

    // --------------------- javax.sound.sampled.AudioSystem
    Mixer.Info[] getMixerInfos();

    /**
     * Following AudioSystem, a null info asks for the default mixer.
     */
    Mixer getMixer(Mixer.Info info);

    Line.Info[] getSourceLineInfos(Line.Info info);

    Line.Info[] getTargetLineInfos(Line.Info info);

    boolean isLineSupported(Line.Info info);

    Line getLine(Line.Info info) throws LineUnavailableException;

    Clip getClip() throws LineUnavailableException;

    Clip getClip(Mixer.Info info) throws LineUnavailableException;

    /**
     * As in AudioSystem, the returned line is not yet open; the caller must open it before writing
     * to it.
     */
    SourceDataLine getSourceDataLine(AudioFormat format)
            throws LineUnavailableException;

    SourceDataLine getSourceDataLine(AudioFormat format, Mixer.Info info)
            throws LineUnavailableException;

    TargetDataLine getTargetDataLine(AudioFormat format)
            throws LineUnavailableException;

    TargetDataLine getTargetDataLine(AudioFormat format, Mixer.Info info)
            throws LineUnavailableException;

    // ----------------------
    // javax.sound.sampled.spi.FormatConversionProvider
    AudioFormat.Encoding[] getTargetEncodings(
            AudioFormat.Encoding encoding);

    /**
     * The AudioFormat overloads narrow the answer to that full source format, while the Encoding
     * form looks only at the encoding.
     */
    AudioFormat.Encoding[] getTargetEncodings(
            AudioFormat sourceFormat);

    boolean isConversionSupported(AudioFormat.Encoding targetEncoding,
            AudioFormat sourceFormat);

    /**
     * Returns a converted stream that reads from sourceStream; check isConversionSupported first,
     * since AudioSystem throws IllegalArgumentException for a conversion it cannot do.
     */
    AudioInputStream getAudioInputStream(
            AudioFormat.Encoding targetEncoding,
            AudioInputStream sourceStream);

    AudioFormat[] getTargetFormats(AudioFormat.Encoding targetEncoding,
            AudioFormat sourceFormat);

    boolean isConversionSupported(AudioFormat targetFormat,
            AudioFormat sourceFormat);

    AudioInputStream getAudioInputStream(AudioFormat targetFormat,
            AudioInputStream sourceStream);

    // --------------------- javax.sound.sampled.AudioSystem
    AudioFileFormat getAudioFileFormat(InputStream stream)
            throws UnsupportedAudioFileException, IOException;

    AudioFileFormat getAudioFileFormat(URL url)
            throws UnsupportedAudioFileException, IOException;

    AudioFileFormat getAudioFileFormat(File file)
            throws UnsupportedAudioFileException, IOException;

    /**
     * The AudioSystem form may read ahead and reset the stream to try several readers, so the
     * stream should support mark and reset.
     */
    AudioInputStream getAudioInputStream(InputStream stream)
            throws UnsupportedAudioFileException, IOException;

    AudioInputStream getAudioInputStream(URL url)
            throws UnsupportedAudioFileException, IOException;

    AudioInputStream getAudioInputStream(File file)
            throws UnsupportedAudioFileException, IOException;

    /**
     * Lists every file type that can be written; the AudioInputStream overload lists only the
     * types that this stream can be written as.
     */
    AudioFileFormat.Type[] getAudioFileTypes();

    boolean isFileTypeSupported(AudioFileFormat.Type fileType);

    AudioFileFormat.Type[] getAudioFileTypes(AudioInputStream stream);

    boolean isFileTypeSupported(AudioFileFormat.Type fileType,
            AudioInputStream stream);

    /**
     * Returns the number of bytes written.
     */
    int write(AudioInputStream stream, AudioFileFormat.Type fileType,
            OutputStream out) throws IOException;

    int write(AudioInputStream stream, AudioFileFormat.Type fileType,
            File out) throws IOException;

    // ---------------------

    /**
     * Returns the supported file extension patterns, joined with '|'.
     */
    String getFormatKeys();
}
