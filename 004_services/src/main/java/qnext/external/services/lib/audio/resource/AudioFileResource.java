/*
 * A file resource that carries audio tag values (encoding, album, author, title, genre and
 * duration). They can be filled from the file's own tags, from XML attributes, from a map or from
 * a binary stream, and they are written back in binary. The binary layout written by writeExtra
 * must match the order readExtra reads it in: a version byte only in collection form, five UTF
 * strings, then a long. Java serialization goes through serializeTo and deserializeFrom, which
 * write the Uid and then the same fields with no version byte. The encoding key also serves as the
 * marker that hasFileAttribute and hasFileEntry test.
 */
package qnext.external.services.lib.audio.resource;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.UnsupportedAudioFileException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.audio.tags.AudioTagReader;
import qnext.external.services.lib.audio.tags.TagKeys;
import qnext.external.services.lib.data.resource2.DataException;
import qnext.external.services.lib.data.resource.FileResource;
import qnext.external.services.lib.external.util.xml.LongParser;
import qnext.external.services.lib.core.Uid;

public class AudioFileResource extends FileResource implements Serializable {

  static final long SERIAL_VERSION = -6610127137367406939L;


  private static final TagKeys keys = TagKeys.getInstance();
  /**
   * Only a non-empty value under this key makes hasFileAttribute or hasFileEntry report a resource
   * as audio.
   */
  private static final String fileAttribute = keys.encodingKey;

  /**
   * Applied after trimming, so a 200-character tag keeps its first 128 characters.
   */
  private static final int MAX_LENGTH = 128;

  /**
   * Written only in collection form; readExtra logs a mismatching byte at INFO and still reads the
   * same layout.
   */
  private static final byte VERSION = 1;


  public AudioFileResource() {
    super();
  }


  protected AudioFileResource(Uid fileId) {
    super(fileId);
  }


  protected AudioFileResource(Uid fileId, File file, boolean readTags) throws DataException {
    super(fileId, file);
    // The two-argument constructor passes true.
    if (true == readTags) {
      // Tag reading failures leave this constructor as a DataException.
      loadFile(file);
    }
  }


  protected AudioFileResource(Uid fileId, File file) throws DataException {
    this(fileId, file, true);
  }


  private final void loadFile(File file) throws DataException {
    Map tags = null;
    try {
      tags = new HashMap();
      // Tags are collected into a local map and copied into the resource only after readTags
      // returns, so a failed read stores nothing.
      AudioTagReader.readTags(file, tags);
    } catch (UnsupportedAudioFileException ex) {
      Debug.printMessage(ex.getMessage() + ": " + file.getPath(), Debug.ErrorLevel.WARNING, false);
      // An unsupported format and an I/O failure are reported with the distinct codes -3 and -5.
      throw new DataException(-3);
    } catch (IOException f) {
      StringBuilder sb = new StringBuilder(128);
      sb.append(f.getClass().getName());
      sb.append(" for file: ");
      sb.append(file.getPath());
      if (null != f.getMessage()) {
        sb.append(f.getMessage());
      } else {
        // When the exception has no message, the top stack frame is logged so the failure can
        // still be located.
        sb.append(" at ").append(f.getStackTrace()[0]);
      }
      Debug.printMessage(sb.toString(), Debug.ErrorLevel.WARNING, false);
      throw new DataException(-5);
    }
    super.putAllEntries(tags);
  }


  protected static boolean hasFileAttribute(Element element) {
    // DOM returns an empty string for a missing attribute, which is why the length check matters
    // as well as the null check.
    String res = element.getAttribute(fileAttribute);
    return (null != res && res.length() > 0);
  }


  protected static boolean hasFileEntry(Map map) {
    String res = (String) map.get(fileAttribute);
    return (null != res && res.length() > 0);
  }

  @Override
  public void readXml(Element element) throws IllegalArgumentException {
    super.readXml(element);
    NamedNodeMap namedMap = element.getAttributes();
    try {
      // Encoding is given null where the other four keys are given their empty-* key values.
      setFromAttribute(namedMap, keys.encodingKey, null);
      setFromAttribute(namedMap, keys.albumKey, keys.emptyAlbumKey);
      setFromAttribute(namedMap, keys.authorKey, keys.emptyAuthorKey);
      setFromAttribute(namedMap, keys.titleKey, keys.emptyTitleKey);
      setFromAttribute(namedMap, keys.genreKey, keys.emptyGenreKey);
      // The default of -1L goes to setPositiveLong when LongParser yields no value.
      long duration = LongParser.parseLong(namedMap, keys.durationKey, -1L);
      setPositiveLong(keys.durationKey, duration);
    } catch (DataException dataEx) {
      Debug.logException(dataEx, Debug.ErrorLevel.INFO);
      // DataException is turned into the unchecked IllegalArgumentException, the only exception
      // this method declares.
      throw new IllegalArgumentException("Cannot init from xml: " + dataEx.getMessage());
    }
  }


  @Override
  public void readMap(Map elements) throws IllegalArgumentException {
    super.readMap(elements);
    try {
      setFromMap(elements, keys.encodingKey, null);
      setFromMap(elements, keys.albumKey, keys.emptyAlbumKey);
      setFromMap(elements, keys.authorKey, keys.emptyAuthorKey);
      setFromMap(elements, keys.titleKey, keys.emptyTitleKey);
      setFromMap(elements, keys.genreKey, keys.emptyGenreKey);
      // Map values are expected to be Strings, since the duration entry is cast to String before
      // parsing.
      long duration = LongParser.parseLong((String) elements.get(keys.durationKey), -1L);
      setPositiveLong(keys.durationKey, duration);
    } catch (DataException dataEx) {
      Debug.logException(dataEx, Debug.ErrorLevel.INFO);
      throw new IllegalArgumentException("Cannot init from xml: " + dataEx.getMessage());
    }
  }


  @Override
  protected Object normalizeValue(Object value) {
    Object result = null;
    if (value instanceof String) {
      String stringValue = ((String) value);
      // Trimming happens first, so a value made only of whitespace becomes "" rather than being
      // stored as is.
      stringValue = stringValue.trim();
      int len = stringValue.length();
      if (len > 0) {
        if (len > MAX_LENGTH) {
          // remove stuff at the end
          int newLen = MAX_LENGTH;
          stringValue = stringValue.substring(0, newLen);
        }
        result = stringValue;
      } else {
        result = "";
      }
    } else {
      // Values that are not Strings are handled by the superclass.
      result = super.normalizeValue(value);
    }
    return result;
  }


  @Override
  protected void writeExtra(DataOutput output, boolean toCollection) throws IOException {
    super.writeExtra(output, toCollection);
    if (true == toCollection) {
      // The version byte is written only in collection form, matching the check in readExtra.
      output.writeByte(VERSION);
    }
    // DataOutput.writeUTF throws NullPointerException on null, so all five string tags must be set
    // before writing; the 128-character cap keeps each within writeUTF's length limit.
    output.writeUTF((String) get(keys.encodingKey));
    output.writeUTF((String) get(keys.albumKey));
    output.writeUTF((String) get(keys.authorKey));
    output.writeUTF((String) get(keys.titleKey));
    output.writeUTF((String) get(keys.genreKey));
    // Unboxing the stored Long means a missing duration fails here.
    output.writeLong((Long) get(keys.durationKey));
  }


  @Override
  protected void readExtra(DataInput input, boolean fromCollection) throws IOException {
    super.readExtra(input, fromCollection);
    if (true == fromCollection) {
      byte version = input.readByte();
      if (version != VERSION) {
        Debug.printMessage("Unknown deserialization version: " + version,
            Debug.ErrorLevel.INFO, false);
      }
    }
    try {
      // Fields must be read in exactly the order writeExtra wrote them.
      setStringProperty(keys.encodingKey, input.readUTF());
      setStringProperty(keys.albumKey, input.readUTF());
      setStringProperty(keys.authorKey, input.readUTF());
      setStringProperty(keys.titleKey, input.readUTF());
      setStringProperty(keys.genreKey, input.readUTF());
      setPositiveLong(keys.durationKey, input.readLong());
    } catch (DataException h) {
      // A DataException raised while setting values is rethrown as IllegalArgumentException with
      // the original as its cause.
      throw new IllegalArgumentException("Cannot deserialize", h);
    }
  }


  /*
   * Java serialization methods
   */
  private void serializeTo(ObjectOutputStream out) throws IOException {
    // The Uid is written as an object; the tags follow in the non-collection layout, with no
    // version byte.
    out.writeObject(getUid());
    writeExtra(out, false);
  }


  private void deserializeFrom(ObjectInputStream in) throws IOException, ClassNotFoundException {
    setUid((Uid) in.readObject());
    readExtra(in, false);
  }


  /**
   * The serialization machinery calls this private hook, and because defaultWriteObject is never
   * called, only the Uid and the tags are stored.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    serializeTo(out);
  }


  /**
   * Mirrors writeObject: it reads the Uid and then the tags in the same order.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    deserializeFrom(in);
  }

}
