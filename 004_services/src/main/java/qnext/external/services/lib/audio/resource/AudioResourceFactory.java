/*
 * Makes the resource factory produce AudioFileResource objects, both when building from a File, an
 * XML Element or a Map and when reading or writing binary streams. Every binary record starts with
 * a type byte, AUDIO_TYPE for audio and 1 for a plain FileResource. saveResource writes that byte
 * and then the resource's collection-form binary; loadResource reads it back and picks the
 * matching path. buildResource hands anything it does not recognise as audio to the superclass.
 */
package qnext.external.services.lib.audio.resource;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.w3c.dom.Element;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.data.resource2.AbstractResource;
import qnext.external.services.lib.data.resource2.DataException;
import qnext.external.services.lib.data.resource2.Resource;
import qnext.external.services.lib.data.resource2.UidSource;
import qnext.external.services.lib.data.resource.FileResource;
import qnext.external.services.lib.data.resource.FileSystemRoot;
import qnext.external.services.lib.data.resource.ResourceFactory;
import qnext.external.services.lib.external.util.Desktop;
import qnext.external.services.lib.external.util.path.FilePath;
import qnext.external.services.lib.core.Uid;

public class AudioResourceFactory extends ResourceFactory {

  /**
   * Type tag at the start of each saved audio record; it must stay distinct from the 1 used for
   * plain FileResource records.
   */
  protected static final byte AUDIO_TYPE = 10;


  public AudioResourceFactory(FileSystemRoot root, UidSource source) {
    super(root, source);
  }


  @Override
  public Resource loadResource(Object param) throws DataException, ClassCastException,
      InterruptedException {
    // Only stream parameters read a type byte; every other parameter goes straight to the
    // superclass.
    if (param instanceof DataInputStream) {
      try {
        DataInputStream stream = (DataInputStream) param;
        byte fileType = stream.readByte();
        Resource res = null;
        switch (fileType) {
        case AUDIO_TYPE:
          // The Uid is read from the same stream, directly after the type byte.
          Uid fileId = dataFactory.fromStream((DataInput) param);
          res = new AudioFileResource(fileId);
          ((AudioFileResource) res).readBinary(stream, true);
          break;
        case 1:
          // The type byte has already been consumed, so the superclass continues from the bytes
          // that follow it.
          res = super.loadResource(param);
          break;
        default:
          String msg = "Unknown deserialize object type: " + fileType;
          // An unknown type byte is caught below and reported as DataException -4.
          throw new IOException(msg);
        }
        return res;
      } catch (RuntimeException e) {
        // A runtime exception caused by an interrupt becomes InterruptedException; every other
        // runtime exception is logged and turned into DataException -4.
        if (Desktop.isInterruptedCause(e)) {
          throw new InterruptedException("Interrupted during creating resource");
        }
        Debug.logException(e, Debug.ErrorLevel.INFO);
        throw new DataException(-4, param);
      } catch (IOException io) {
        Debug.logException(io, Debug.ErrorLevel.INFO);
        throw new DataException(-4, param);
      }
    } else {
      return super.loadResource(param);
    }
  }


  @Override
  protected Resource buildResource(Uid id, Object param) throws DataException, IOException {
    Resource res = null;
    if (param instanceof File) {
      File file = (File) param;
      // Directories, paths that do not exist and reserved files are left to the superclass.
      if (true == file.isFile()) {
        if (false == FilePath.isReserved(file)) {
          // Tag reading happens in this constructor, so a DataException from it propagates out of
          // buildResource.
          res = new AudioFileResource(id, file);
        }
      }
    } else if (param instanceof Element) {
      Element element = (Element) param;
      // Only an element with a non-empty encoding attribute is treated as audio.
      if (true == AudioFileResource.hasFileAttribute(element)) {
        res = new AudioFileResource(id);
        ((AudioFileResource) res).readXml(element);
      }
    } else if (param instanceof Map) {
      Map entries = (Map) param;
      if (true == AudioFileResource.hasFileEntry(entries)) {
        res = new AudioFileResource(id);
        ((AudioFileResource) res).readMap(entries);
      }
    }

    // Covers every case the branches above skipped, including parameters of any other type.
    if (null == res) { // Wasn't recognized as audio file
      res = super.buildResource(id, param);
    }
    return res;
  }


  public void saveResource(Resource res, DataOutputStream stream) throws IOException {
    if (res instanceof AudioFileResource) {
      // Must be tested before FileResource, because AudioFileResource is a FileResource and would
      // otherwise be tagged 1.
      stream.writeByte(AUDIO_TYPE);
    } else if (res instanceof FileResource) {
      stream.writeByte(1);
    } else {
      // An unsupported resource is rejected before anything is written to the stream.
      String msg = "Unknown deserialize object type: " + res;
      throw new IOException(msg);
    }
    ((AbstractResource) res).writeBinary(stream, true);
  }

}
