package qnext.external.services.lib.audio.backend;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sound.sampled.spi.AudioFileReader;

import javazoom.spi.mpeg.sampled.convert.MpegFormatConversionProvider;
import javazoom.spi.mpeg.sampled.file.MpegAudioFileReader;

import qnext.external.services.lib.io.file.PatternFileFilter;
import qnext.external.services.ext.audiocodecs.sampled.convert.pcm.PcmConverter;
import qnext.external.services.ext.audiocodecs.sampled.convert.FormatConverter;
import qnext.external.services.ext.audiocodecs.sampled.convert.ChannelConverter;
import qnext.external.services.ext.audiocodecs.sampled.convert.vorbis.VorbisConverter;
import qnext.external.services.media.sound.spi.file.au.AuFileReader;
import qnext.external.services.media.sound.spi.file.au.AuFileType;
import qnext.external.services.media.sound.spi.file.au.AuFileWriter;
import qnext.external.services.media.sound.spi.file.wave.WaveFileReader;
import qnext.external.services.media.sound.spi.file.wave.WaveFileType;
import qnext.external.services.media.sound.spi.file.wave.WaveFileWriter;
import qnext.external.services.audio.container.ContainerFileReader;
import qnext.external.services.audio.container.ContainerFileType;
import qnext.external.services.media.sound.spi.file.mp3.Mp3FileType;
import qnext.external.services.media.sound.spi.file.mp3.Mp3FileWriter;
import qnext.external.services.ext.audiocodecs.sampled.file.ogg.OggFileReader;
import qnext.external.services.audio.ogg.OggFileType;
import qnext.external.services.media.sound.spi.file.mpeg.MpegFileWriter;
import qnext.external.services.media.sound.spi.file.aiff.AiffFileReader;
import qnext.external.services.media.sound.spi.file.aiff.AiffFileType;
import qnext.external.services.media.sound.spi.file.aiff.AiffFileWriter;

/**
 * Backend that supplies its own file readers, writers and format converters
 * and falls back to the JDK's provider lookup for everything else.
 */
class DefaultAudioProvider extends BaseProvider {

    private static final boolean ENABLED = true; 
    
    /**
     * ExtensionsToReaders
     */
    private Map readers = null;
    
    /**
     * Readers
     */
    private List readerList = null;
    
    /**
     * Writers
     */
    private List writerList = null;
    
    /**
     * Format converters
     */
    private List converterList = null;

    /**
     * The supported extension patterns, joined with '|'.
     */
    private final String formatKeys;

    /**
     * Each is loaded by name on its first match in getProviders and then cached.
     */
    static Class audioFileReaderClass;
    static Class audioFileWriterClass;
    static Class formatConversionProviderClass;

    /**
     * Constant for enabling debugging.
     */
    private static final boolean DEBUG = false;

    /**
     * Constructs a new provider.
     *
     * @exception NoClassDefFoundError if the necessary classes are not
     * found in the runtime.
     */
    DefaultAudioProvider() {
        // Must run first; it throws NoClassDefFoundError when the reflected class is missing.
        // initReaders must precede joinKeys, which reads the reader keys.
        ProviderReflection.lookupMethods();

        // get our lists, and create data structures
        initReaders();

        this.formatKeys = joinKeys(readers.keySet());
        this.initWriters();
        this.initConverters();

        VorbisConverter.register(new Integer(130297576));
    }

    /**
     * Creates the readers keyed by their extension filters, and the list
     * of readers.
     */
    private synchronized void initReaders() {
        // A HashMap, so findReader, readerList and formatKeys all follow hash order rather than
        // registration order. If two filters accept a file, registration order does not decide
        // which reader is used.
        if (null == this.readers) {
            this.readers = new HashMap(5);
            this.registerReader(OggFileType.getExtensionList(), new OggFileReader());
            this.registerReader(Mp3FileType.getExtensionList(),
                    new MpegAudioFileReader());
            this.registerReader(WaveFileType.getExtensionList(),
                    new WaveFileReader());
            this.registerReader(AuFileType.getExtensionList(),
                    new AuFileReader());
            this.registerReader(AiffFileType.getExtensionList(),
                    new AiffFileReader());
            
            // The container reader and its extensions are present only when it reports support.
            if (ContainerFileReader.isSupported()) {
                this.registerReader(
                        ContainerFileType.getExtensionList(),
                        new ContainerFileReader());
            }
        }
        if (null == this.readerList) {
            // Built once from the map values, in the map's iteration order.
            this.readerList = new LinkedList();
            this.readerList.addAll(this.readers.values());
        }
    }

    /**
     * Registers a reader.
     *
     * @param  key the key value for the reader
     * @param  reader the AudioFileReader object.
     */
    private void registerReader(String key, AudioFileReader reader) {
        this.readers.put(new PatternFileFilter(key), reader);
    }

    /**
     * Creates the list of writers.
     */
    private synchronized void initWriters() {
        // Built once; repeated calls keep the existing list.
        if (null == this.writerList) {
            this.writerList = new LinkedList();
            this.writerList.add(new MpegFileWriter());
            this.writerList.add(new Mp3FileWriter());
            this.writerList.add(new WaveFileWriter());
            this.writerList.add(new AuFileWriter());
            this.writerList.add(new AiffFileWriter());
        }
    }

    /**
     * Creates the list of format converters.
     */
    private synchronized void initConverters() {
        // Built once; repeated calls keep the existing list.
        if (null == this.converterList) {
            this.converterList = new LinkedList();
            this.converterList.add(new VorbisConverter());
            this.converterList.add(new MpegFormatConversionProvider());
            this.converterList.add(new PcmConverter());
            this.converterList.add(new FormatConverter());
            this.converterList.add(new ChannelConverter());
        }
    }

    /**
     * Returns a list of provider objects.
     *
     * @param  providerClass the class of the desired provider.
     * @return a list of provider object
     */
    protected synchronized List getProviders(Class providerClass) {
        // Readers, writers and converters come only from this class's own lists, not merged with
        // the JDK's, and the same list instances are returned to every caller. Any other provider
        // type goes to the JDK lookup.
        if (providerClass.equals(DefaultAudioProvider.audioFileReaderClass != null
                ? DefaultAudioProvider.audioFileReaderClass
                : (DefaultAudioProvider.audioFileReaderClass = DefaultAudioProvider.classForName(
                        "javax.sound.sampled.spi.AudioFileReader")))) {
            return this.readerList;
        }

        if (providerClass.equals(DefaultAudioProvider.audioFileWriterClass != null
                ? DefaultAudioProvider.audioFileWriterClass
                : (DefaultAudioProvider.audioFileWriterClass = DefaultAudioProvider.classForName(
                        "javax.sound.sampled.spi.AudioFileWriter")))) {
            return this.writerList;
        }

        if (providerClass.equals(DefaultAudioProvider.formatConversionProviderClass != null
                ? DefaultAudioProvider.formatConversionProviderClass
                : (DefaultAudioProvider.formatConversionProviderClass = DefaultAudioProvider.classForName(
                        "javax.sound.sampled.spi.FormatConversionProvider")))) {
            return this.converterList;
        }

        // May be null when the reflected lookup is missing or fails.
        return ProviderReflection.getProviderList(providerClass);
    }

    /**
     * Returns the JDK's default provider class name for the given provider
     * class.
     *
     * @return the fully-qualified class name of the default provider, or
     * <code>null</code>
     */
    protected synchronized String getDefaultProviderClassName(
            Class providerClass) {
        return ProviderReflection.getDefaultProviderClassName(providerClass);
    }

    /**
     * Returns the JDK's default instance name for the given provider class.
     *
     * @return the default instance name, or <code>null</code>
     */
    protected synchronized String getDefaultInstanceName(Class providerClass) {
        return ProviderReflection.getDefaultInstanceName(providerClass);
    }

    /**
     * Finds the reader whose extension filter accepts the file.
     *
     * @param file
     * @return the AudioFileReader, or <code>null</code>
     */
    protected AudioFileReader findReader(File file) {
        // Returns the first accepting reader in hash order, or null when no filter accepts the
        // file.
        Iterator i = this.readers.keySet().iterator();

        while (i.hasNext()) {
            PatternFileFilter ff = (PatternFileFilter) i.next();

            if (ff.accept(file)) {
                return (AudioFileReader) this.readers.get(ff);
            }
        }

        return null;
    }

    /**
     * Get the Keys in the Readers hashtable that contains all our
     * supported extensions.
     *
     * @return the supported formats
     */
    @Override
    public String getFormatKeys() {
        return formatKeys;
    }

    /**
     * Joins the patterns of the filters with '|'.
     */
    private static final String joinKeys(Set set) {
        // For patterns "a" and "b" this gives "a|b"; an empty set gives "". The capacity assumes
        // about eight characters per pattern.
        final StringBuilder b = new StringBuilder(set.size() * 8);

        for (final Iterator i = set.iterator(); i.hasNext();) {
            b.append(((PatternFileFilter) i.next()).getPattern());

            if (i.hasNext()) {
                b.append('|');
            }
        }

        return b.toString();
    }

    /**
     * Calls <code>Class.forName</code> and returns the named class.
     *
     * @param  className the name of the desired class
     * @return the Class
     */
    static Class classForName(String className) {
        try {
            // The checked exception becomes the NoClassDefFoundError that the constructor
            // documents.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
