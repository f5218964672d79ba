/*
 * Builds one fixed set of sampled-audio file readers, file writers and format converters when it
 * is constructed, and hands them out by service class; any other service class is passed on to
 * ProviderLookup's reflective lookup. The constructor's order matters:
 * ProviderLookup.findProviderMethods runs first, then initReaders fills the readers map, which
 * joinNames needs to build providerNames, and then writers and converters are built. Readers are
 * keyed by WildcardFilter objects built from each format's extension list, and findReader returns
 * the reader of the first filter that accepts a file. If several filters accept the same file, the
 * HashMap's iteration order decides which reader wins.
 */
package qnext.external.services.lib.audio.provider;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sound.sampled.spi.AudioFileReader;

import qnext.external.services.ext.audiocodecs.sampled.convert.ChannelConverter;
import qnext.external.services.ext.audiocodecs.sampled.convert.FormatConverter;
import qnext.external.services.ext.audiocodecs.sampled.convert.SampleConverter;
import qnext.external.services.ext.audiocodecs.sampled.convert.pcm.PcmConverter;
import qnext.external.services.ext.audiocodecs.sampled.convert.vorbis.VorbisConverter;
import qnext.external.services.ext.audiocodecs.sampled.file.aiff.AiffFileReader;
import qnext.external.services.ext.audiocodecs.sampled.file.au.AuFileReader;
import qnext.external.services.ext.audiocodecs.sampled.file.au.AuFileWriter;
import qnext.external.services.ext.audiocodecs.sampled.file.au.AuFormat;
import qnext.external.services.ext.audiocodecs.sampled.container.ContainerFormat;
import qnext.external.services.ext.audiocodecs.sampled.container.SmartFileReader;
import qnext.external.services.ext.audiocodecs.sampled.file.flac.FlacFileReader;
import qnext.external.services.ext.audiocodecs.sampled.file.flac.FlacFileWriter;
import qnext.external.services.ext.audiocodecs.sampled.file.flac.FlacFormat;
import qnext.external.services.ext.audiocodecs.sampled.file.id3.Id3FileReader;
import qnext.external.services.ext.audiocodecs.sampled.file.id3.Id3FileWriter;
import qnext.external.services.ext.audiocodecs.sampled.file.id3.Id3Format;
import qnext.external.services.ext.audiocodecs.sampled.file.mpeg.MpegFileWriter;
import qnext.external.services.ext.audiocodecs.sampled.file.ogg.OggFileReader;
import qnext.external.services.ext.audiocodecs.sampled.ogg.OggFormat;
import qnext.external.services.ext.audiocodecs.sampled.file.wave.WaveFileReader;
import qnext.external.services.ext.audiocodecs.sampled.file.wave.WaveFileWriter;
import qnext.external.services.ext.audiocodecs.sampled.file.wave.WaveFormat;
import qnext.external.services.ext.audiocodecs.sampled.formats.aiff.AiffFormat;
import qnext.external.services.lib.io.file.WildcardFilter;

/**
 * Can find audio readers by filename extension
 */
class AudioReaderRegistry extends ProviderRegistry {

  /**
   * Because this is a constant true, the guarded blocks in initWriters and initConverters always
   * run, so every writer and every converter is registered.
   */
  private static final boolean defaultEnabled = true;

  /* Map(k=Filter, v=AudioFileReader) */
  private Map readers = null;

  /* List(AudioFileReader) */
  private List readerList = null;

  /* List(AudioFileWriter) */
  private List writerList = null;

  /* List(FormatConversionProvider) */
  private List converterList = null;


  private static final boolean fallbackEnabled = false;

  /**
   * Computed once in the constructor; the readers map is not changed afterwards, so this string
   * stays in step with it.
   */
  private final String providerNames;


  AudioReaderRegistry() {
    super();
    // Resolves the JDK13Services methods once per process, since later calls return early; if that
    // class is missing, the NoClassDefFoundError makes this constructor fail.
    ProviderLookup.findProviderMethods();
    // init this
    initReaders();
    // Must follow initReaders, because readers is still null before it and joinNames would fail on
    // it.
    providerNames = joinNames(readers.keySet());
    initWriters();
    initConverters();
    // Runs after initConverters, so a VorbisConverter instance is already in converterList at this
    // point.
    VorbisConverter.register(new Integer(0x7C42EE8));
  }


  /**
   * Each list is built only while its field is still null, so repeated calls do nothing; the map
   * ends up with six filters, or seven when SmartFileReader is supported.
   */
  private synchronized void initReaders() {
    if (null == readers) {
      readers = new HashMap(5);
      registerReader(OggFormat.getExtensionList(), new OggFileReader());
      registerReader(Id3Format.getExtensionList(), new Id3FileReader());
      registerReader(WaveFormat.getExtensionList(), new WaveFileReader());
      registerReader(AuFormat.getExtensionList(), new AuFileReader());
      registerReader(AiffFormat.getExtensionList(), new AiffFileReader());
      registerReader(FlacFormat.getExtensionList(), new FlacFileReader());
      if (SmartFileReader.isSmartSupported()) {
        registerReader(ContainerFormat.getExtensionList(), new SmartFileReader());
      }
    }
    if (null == readerList) {
      readerList = new LinkedList();
      // This is a snapshot of the map's values in HashMap order, so getProviders returns the
      // readers in that order, not in the order they were registered.
      readerList.addAll(readers.values());
    }
  }


  /**
   * The argument is a format's whole extension list, which gives one filter per format; putting a
   * filter equal to an existing key replaces that key's reader.
   */
  private void registerReader(String extension, AudioFileReader reader) {
    readers.put(new WildcardFilter(extension), reader);
  }


  /**
   * The list keeps insertion order, so writers are offered with MpegFileWriter first and
   * FlacFileWriter last.
   */
  private synchronized void initWriters() {
    if (null == writerList) {
      writerList = new LinkedList();
      if (defaultEnabled) {
        writerList.add(new MpegFileWriter());
        writerList.add(new Id3FileWriter());
        writerList.add(new WaveFileWriter());
        writerList.add(new AuFileWriter());
        writerList.add(new FlacFileWriter());
      }
    }
  }


  private synchronized void initConverters() {
    if (null == converterList) {
      converterList = new LinkedList();
      // Added outside the defaultEnabled guard, so VorbisConverter is always present and always
      // first in the list.
      converterList.add(new VorbisConverter());
      if (defaultEnabled) {
        converterList.add(new PcmConverter());
        converterList.add(new FormatConverter());
        converterList.add(new SampleConverter());
        converterList.add(new ChannelConverter());
      }
    }
  }


  /**
   * Each Class is loaded on the first call and cached in a static field. The internal lists
   * themselves are returned, not copies, so a caller that modifies one changes what every later
   * caller gets. Any other class is looked up through JDK13Services.
   */
  protected synchronized List getProviders(Class cls) {
    audioFileReaderClass = (audioFileReaderClass == null)
        ? (audioFileReaderClass = classForName("javax.sound.sampled.spi.AudioFileReader"))
        : audioFileReaderClass;
    formatConversionProviderClass = (formatConversionProviderClass == null)
        ? (formatConversionProviderClass = classForName("javax.sound.sampled.spi.FormatConversionProvider"))
        : formatConversionProviderClass;
    audioFileWriterClass = (audioFileWriterClass == null)
        ? (audioFileWriterClass = classForName("javax.sound.sampled.spi.AudioFileWriter"))
        : audioFileWriterClass;

    if (cls.equals(audioFileReaderClass)) {
      return readerList;
    } else if (cls.equals(audioFileWriterClass)) {
      return writerList;
    } else if (cls.equals(formatConversionProviderClass)) {
      return converterList;
    }
    // Returns null when no getProviders method was found or when invoking it failed.
    return ProviderLookup.getProviders(cls);
  }


  /**
   * Delegates to ProviderLookup, which returns null if the method was not found or the call
   * failed.
   */
  protected synchronized String getDefaultProviderClassName(Class cls) {
    return ProviderLookup.getDefaultProviderClassName(cls);
  }


  /**
   * Same delegation and the same null result on failure as getDefaultProviderClassName.
   */
  protected synchronized String getDefaultInstanceName(Class cls) {
    return ProviderLookup.getDefaultInstanceName(cls);
  }


  /**
   * Linear scan over the filters that stops at the first match; returns null if no filter accepts
   * the file.
   */
  protected AudioFileReader findReader(File file) {
    AudioFileReader reader = null;
    for (Iterator it = readers.keySet().iterator(); it.hasNext();) {
      WildcardFilter filter = (WildcardFilter) it.next();
      if (filter.accept(file)) {
        reader = (AudioFileReader) readers.get(filter);
        break;
      }
    }
    return reader;
  }


  public String getProviderNames() {
    return providerNames;
  }

  /*
   * Creates a delimiter separated list of names
   */
  private static final String joinNames(Set filters) {
    // Sizes the buffer at about eight characters per pattern, which is only a starting capacity.
    StringBuilder buffer = new StringBuilder(filters.size() * 8);
    for (Iterator it = filters.iterator(); it.hasNext();) {
      WildcardFilter filter = (WildcardFilter) it.next();
      buffer.append(filter.getPattern());
      // A separator goes only between entries, so patterns A and B give "A|B" and one pattern
      // gives no separator at all.
      if (it.hasNext()) {
        buffer.append('|');
      }
    }
    return buffer.toString();
  }

  /*
   * Cached Class objects
   */
  static Class audioFileReaderClass;

  /**
   * Filled on the first getProviders call; because the field is static, every instance reuses it
   * afterwards.
   */
  static Class audioFileWriterClass;

  static Class formatConversionProviderClass;

  /*
   * Loads a class by name; a ClassNotFoundException becomes a NoClassDefFoundError
   */
  static Class classForName(String className) {
    Class toReturn = null;
    try {
      // The error is unchecked, so callers such as getProviders can use this inline without
      // declaring ClassNotFoundException.
      toReturn = Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
    return toReturn;
  }
}
