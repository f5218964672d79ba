package qnext.external.services.lib.audio.backend;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.AudioFileReader;
import javax.sound.sampled.spi.AudioFileWriter;
import javax.sound.sampled.spi.FormatConversionProvider;

/**
 * The methods of <code>javax.sound.sampled.AudioSystem</code> on an instance: file readers,
 * writers and format converters come from getProviders, a file tries first the reader that
 * findReader picks by its name and then every reader. Mixers and lines are those of AudioSystem.
 */
abstract class BaseProvider implements AudioBackend {

    /**
     * May return null, which is read as no providers. List order is priority: the first provider
     * that accepts a request serves it.
     */
    protected abstract List getProviders(Class providerClass);

    protected abstract String getDefaultProviderClassName(Class providerClass);

    protected abstract String getDefaultInstanceName(Class providerClass);

    /**
     * Returns the reader suggested by the file name, or null to go straight to trying every
     * reader.
     */
    protected abstract AudioFileReader findReader(File file);

    private List providers(Class providerClass) {
        List list = getProviders(providerClass);
        // A null list becomes empty, so the loops below find nothing and reach their default
        // answer or exception.
        return (null == list) ? Collections.EMPTY_LIST : list;
    }

    // --------------------- mixers and lines

    public Mixer.Info[] getMixerInfos() {
        // Mixers and lines bypass getProviders and come straight from AudioSystem.
        return AudioSystem.getMixerInfo();
    }

    public Mixer getMixer(Mixer.Info info) {
        return AudioSystem.getMixer(info);
    }

    public Line.Info[] getSourceLineInfos(Line.Info info) {
        return AudioSystem.getSourceLineInfo(info);
    }

    public Line.Info[] getTargetLineInfos(Line.Info info) {
        return AudioSystem.getTargetLineInfo(info);
    }

    public boolean isLineSupported(Line.Info info) {
        return AudioSystem.isLineSupported(info);
    }

    public Line getLine(Line.Info info) throws LineUnavailableException {
        return AudioSystem.getLine(info);
    }

    public Clip getClip() throws LineUnavailableException {
        return AudioSystem.getClip();
    }

    public Clip getClip(Mixer.Info info) throws LineUnavailableException {
        return AudioSystem.getClip(info);
    }

    public SourceDataLine getSourceDataLine(AudioFormat format) throws LineUnavailableException {
        return AudioSystem.getSourceDataLine(format);
    }

    public SourceDataLine getSourceDataLine(AudioFormat format, Mixer.Info info)
            throws LineUnavailableException {
        return AudioSystem.getSourceDataLine(format, info);
    }

    public TargetDataLine getTargetDataLine(AudioFormat format) throws LineUnavailableException {
        return AudioSystem.getTargetDataLine(format);
    }

    public TargetDataLine getTargetDataLine(AudioFormat format, Mixer.Info info)
            throws LineUnavailableException {
        return AudioSystem.getTargetDataLine(format, info);
    }

    // --------------------- format conversion

    public AudioFormat.Encoding[] getTargetEncodings(AudioFormat.Encoding encoding) {
        // The LinkedHashSet drops an encoding offered by several providers and keeps first-seen
        // order.
        Set set = new LinkedHashSet();
        for (Iterator i = providers(FormatConversionProvider.class).iterator(); i.hasNext();) {
            FormatConversionProvider p = (FormatConversionProvider) i.next();
            if (p.isSourceEncodingSupported(encoding)) {
                Collections.addAll(set, p.getTargetEncodings());
            }
        }
        return (AudioFormat.Encoding[]) set.toArray(new AudioFormat.Encoding[set.size()]);
    }

    public AudioFormat.Encoding[] getTargetEncodings(AudioFormat sourceFormat) {
        Set set = new LinkedHashSet();
        for (Iterator i = providers(FormatConversionProvider.class).iterator(); i.hasNext();) {
            // Unlike the overload above, there is no source check: each provider answers for the
            // full source format.
            Collections.addAll(set, ((FormatConversionProvider) i.next()).getTargetEncodings(sourceFormat));
        }
        return (AudioFormat.Encoding[]) set.toArray(new AudioFormat.Encoding[set.size()]);
    }

    public boolean isConversionSupported(AudioFormat.Encoding targetEncoding, AudioFormat sourceFormat) {
        // A source already in the target encoding needs no provider and counts as supported; the
        // matching getAudioInputStream then returns the same stream.
        if (sourceFormat.getEncoding().equals(targetEncoding)) {
            return true;
        }
        for (Iterator i = providers(FormatConversionProvider.class).iterator(); i.hasNext();) {
            if (((FormatConversionProvider) i.next()).isConversionSupported(targetEncoding, sourceFormat)) {
                return true;
            }
        }
        return false;
    }

    public AudioInputStream getAudioInputStream(AudioFormat.Encoding targetEncoding,
            AudioInputStream sourceStream) {
        if (sourceStream.getFormat().getEncoding().equals(targetEncoding)) {
            return sourceStream;
        }
        for (Iterator i = providers(FormatConversionProvider.class).iterator(); i.hasNext();) {
            FormatConversionProvider p = (FormatConversionProvider) i.next();
            // The first provider in list order that claims support does the conversion; later ones
            // are not consulted.
            if (p.isConversionSupported(targetEncoding, sourceStream.getFormat())) {
                return p.getAudioInputStream(targetEncoding, sourceStream);
            }
        }
        // This is unchecked. isConversionSupported with the same arguments uses the same test, so
        // it tells beforehand whether this is reached.
        throw new IllegalArgumentException("Unsupported conversion: " + targetEncoding + " from "
                + sourceStream.getFormat());
    }

    public AudioFormat[] getTargetFormats(AudioFormat.Encoding targetEncoding, AudioFormat sourceFormat) {
        // A list, not a set: equal formats from different providers all appear, in provider order.
        List list = new ArrayList();
        for (Iterator i = providers(FormatConversionProvider.class).iterator(); i.hasNext();) {
            Collections.addAll(list,
                    ((FormatConversionProvider) i.next()).getTargetFormats(targetEncoding, sourceFormat));
        }
        return (AudioFormat[]) list.toArray(new AudioFormat[list.size()]);
    }

    public boolean isConversionSupported(AudioFormat targetFormat, AudioFormat sourceFormat) {
        // AudioFormat.matches lets NOT_SPECIFIED fields of the target match any source value, so
        // such a target needs no converter.
        if (sourceFormat.matches(targetFormat)) {
            return true;
        }
        for (Iterator i = providers(FormatConversionProvider.class).iterator(); i.hasNext();) {
            if (((FormatConversionProvider) i.next()).isConversionSupported(targetFormat, sourceFormat)) {
                return true;
            }
        }
        return false;
    }

    public AudioInputStream getAudioInputStream(AudioFormat targetFormat, AudioInputStream sourceStream) {
        if (sourceStream.getFormat().matches(targetFormat)) {
            return sourceStream;
        }
        for (Iterator i = providers(FormatConversionProvider.class).iterator(); i.hasNext();) {
            FormatConversionProvider p = (FormatConversionProvider) i.next();
            if (p.isConversionSupported(targetFormat, sourceStream.getFormat())) {
                return p.getAudioInputStream(targetFormat, sourceStream);
            }
        }
        throw new IllegalArgumentException("Unsupported conversion: " + targetFormat + " from "
                + sourceStream.getFormat());
    }

    // --------------------- file readers

    public AudioFileFormat getAudioFileFormat(InputStream stream)
            throws UnsupportedAudioFileException, IOException {
        // A stream carries no name, so there is no findReader hint; readers are tried in list
        // order on the same stream.
        for (Iterator i = providers(AudioFileReader.class).iterator(); i.hasNext();) {
            try {
                // Only UnsupportedAudioFileException moves on to the next reader. An IOException
                // or runtime exception ends the search and propagates.
                return ((AudioFileReader) i.next()).getAudioFileFormat(stream);
            } catch (UnsupportedAudioFileException e) {
                // next reader
            }
        }
        throw new UnsupportedAudioFileException("Stream of unsupported format");
    }

    public AudioFileFormat getAudioFileFormat(URL url) throws UnsupportedAudioFileException, IOException {
        AudioFileReader reader = findReader(new File(url.getPath()));
        if (null != reader) {
            try {
                return reader.getAudioFileFormat(url);
            } catch (UnsupportedAudioFileException e) {
                // fall back to every reader
            }
        }
        // The hinted reader is asked again here if it is in the list.
        for (Iterator i = providers(AudioFileReader.class).iterator(); i.hasNext();) {
            try {
                return ((AudioFileReader) i.next()).getAudioFileFormat(url);
            } catch (UnsupportedAudioFileException e) {
                // next reader
            }
        }
        throw new UnsupportedAudioFileException("URL of unsupported format: " + url);
    }

    public AudioFileFormat getAudioFileFormat(File file) throws UnsupportedAudioFileException, IOException {
        AudioFileReader reader = findReader(file);
        if (null != reader) {
            try {
                return reader.getAudioFileFormat(file);
            } catch (UnsupportedAudioFileException e) {
                // fall back to every reader
            }
        }
        for (Iterator i = providers(AudioFileReader.class).iterator(); i.hasNext();) {
            try {
                return ((AudioFileReader) i.next()).getAudioFileFormat(file);
            } catch (UnsupportedAudioFileException e) {
                // next reader
            }
        }
        throw new UnsupportedAudioFileException("File of unsupported format: " + file);
    }

    /**
     * Same order and failure rules as getAudioFileFormat(InputStream).
     */
    public AudioInputStream getAudioInputStream(InputStream stream)
            throws UnsupportedAudioFileException, IOException {
        for (Iterator i = providers(AudioFileReader.class).iterator(); i.hasNext();) {
            try {
                return ((AudioFileReader) i.next()).getAudioInputStream(stream);
            } catch (UnsupportedAudioFileException e) {
                // next reader
            }
        }
        throw new UnsupportedAudioFileException("Stream of unsupported format");
    }

    public AudioInputStream getAudioInputStream(URL url) throws UnsupportedAudioFileException, IOException {
        AudioFileReader reader = findReader(new File(url.getPath()));
        if (null != reader) {
            try {
                return reader.getAudioInputStream(url);
            } catch (UnsupportedAudioFileException e) {
                // fall back to every reader
            }
        }
        for (Iterator i = providers(AudioFileReader.class).iterator(); i.hasNext();) {
            try {
                return ((AudioFileReader) i.next()).getAudioInputStream(url);
            } catch (UnsupportedAudioFileException e) {
                // next reader
            }
        }
        throw new UnsupportedAudioFileException("URL of unsupported format: " + url);
    }

    public AudioInputStream getAudioInputStream(File file) throws UnsupportedAudioFileException, IOException {
        AudioFileReader reader = findReader(file);
        if (null != reader) {
            try {
                return reader.getAudioInputStream(file);
            } catch (UnsupportedAudioFileException e) {
                // fall back to every reader
            }
        }
        for (Iterator i = providers(AudioFileReader.class).iterator(); i.hasNext();) {
            try {
                return ((AudioFileReader) i.next()).getAudioInputStream(file);
            } catch (UnsupportedAudioFileException e) {
                // next reader
            }
        }
        throw new UnsupportedAudioFileException("File of unsupported format: " + file);
    }

    // --------------------- file writers

    public AudioFileFormat.Type[] getAudioFileTypes() {
        Set set = new LinkedHashSet();
        for (Iterator i = providers(AudioFileWriter.class).iterator(); i.hasNext();) {
            Collections.addAll(set, ((AudioFileWriter) i.next()).getAudioFileTypes());
        }
        return (AudioFileFormat.Type[]) set.toArray(new AudioFileFormat.Type[set.size()]);
    }

    /**
     * Checks the type alone; a writer may still refuse a given stream, which the overload with a
     * stream tests.
     */
    public boolean isFileTypeSupported(AudioFileFormat.Type fileType) {
        for (Iterator i = providers(AudioFileWriter.class).iterator(); i.hasNext();) {
            if (((AudioFileWriter) i.next()).isFileTypeSupported(fileType)) {
                return true;
            }
        }
        return false;
    }

    public AudioFileFormat.Type[] getAudioFileTypes(AudioInputStream stream) {
        Set set = new LinkedHashSet();
        for (Iterator i = providers(AudioFileWriter.class).iterator(); i.hasNext();) {
            Collections.addAll(set, ((AudioFileWriter) i.next()).getAudioFileTypes(stream));
        }
        return (AudioFileFormat.Type[]) set.toArray(new AudioFileFormat.Type[set.size()]);
    }

    public boolean isFileTypeSupported(AudioFileFormat.Type fileType, AudioInputStream stream) {
        for (Iterator i = providers(AudioFileWriter.class).iterator(); i.hasNext();) {
            if (((AudioFileWriter) i.next()).isFileTypeSupported(fileType, stream)) {
                return true;
            }
        }
        return false;
    }

    public int write(AudioInputStream stream, AudioFileFormat.Type fileType, OutputStream out)
            throws IOException {
        // When no writer takes this type and stream, writerFor throws IllegalArgumentException
        // before anything is written.
        return writerFor(fileType, stream).write(stream, fileType, out);
    }

    public int write(AudioInputStream stream, AudioFileFormat.Type fileType, File out) throws IOException {
        return writerFor(fileType, stream).write(stream, fileType, out);
    }

    private AudioFileWriter writerFor(AudioFileFormat.Type fileType, AudioInputStream stream) {
        for (Iterator i = providers(AudioFileWriter.class).iterator(); i.hasNext();) {
            AudioFileWriter w = (AudioFileWriter) i.next();
            // This is the same test as isFileTypeSupported(type, stream), so a true answer there
            // means a writer is found here.
            if (w.isFileTypeSupported(fileType, stream)) {
                return w;
            }
        }
        throw new IllegalArgumentException("Could not write stream of format " + stream.getFormat()
                + " to file type " + fileType);
    }
}
