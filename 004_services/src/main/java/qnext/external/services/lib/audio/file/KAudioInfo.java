/*
 * Wraps an audio info map of Long keys to Long values, writes it as an int count followed by
 * key/value long pairs, and reads that layout back into a new HashMap. getProperty returns the
 * value for a key such as those in AudioKeys, or -1 when the key is absent or its value is not a
 * Long. destroy empties the map on its first call only.
 */
package qnext.external.services.lib.audio.file;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import qnext.external.services.lib.io.stream.DataReader;
import qnext.external.services.lib.serial.io.ByteStreamable;
import qnext.external.services.lib.io.stream.HashedKey;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;

public class KAudioInfo implements ByteStreamable, Serializable, Destroyable {

	// fields

	private Map properties;
	private int destroyState = 0;
	private static final HashedKey nullContext = null;

	// constructors

	public KAudioInfo() {
		super();
	}

	/**
	 * The passed map itself is kept, so destroy also clears the caller's map.
	 */
	public KAudioInfo(Map properties) {
		this.properties = properties;
	}


	// implementation of ByteStreamable interface

	public int getSize() {
		// -1 means no map has been set, which differs from the 0 of an empty map.
		if (null != properties)
			return properties.size();
		else
			return -1;
	}

	public void fromByteStream(DataReader in) throws IOException {
		int propertiesLength = 0;

		try {
			// A failed count read leaves any existing properties untouched; a failure inside the
			// loop propagates and leaves a partly filled new map.
			propertiesLength = in.readInt();
		} catch (IOException e) {
			return;
		}
		properties = new HashMap();

		for ( int iter = 0; iter < propertiesLength; iter++ ) {
			Long key = new Long(in.readLong());
			Long value = new Long(in.readLong());
			synchronized (properties) {
				properties.put(key, value);
			}
		}
	}

	public void toByteStream(DataOutputStream dos) throws IOException {
		if (null == properties) {
			return;
		}

		// writing
		dos.writeInt(properties.size());
		// Every key and value must be a Long, or a cast throws partway through, after the count
		// has already been written.
		for (Iterator iter = properties.keySet().iterator(); iter.hasNext();) {
			Long key = (Long) iter.next();
			Long value = (Long) properties.get(key);
			dos.writeLong(key.longValue());
			dos.writeLong(value.longValue());
		}
	}

	// implementation of Destroyable interface
	public void destroy() {
		if (destroyState == 0) {
			synchronized (this) {
				if (destroyState == 0) {
					destroyState = 1;
				}
			}
		} else if (destroyState == 1) {
			return;
		}
		if (null == properties) {
			return;
		}
		synchronized (properties) {
			properties.clear();
		}
	}

	// implementation of KAudioInfo

	public long getProperty(Long ID) {

		if (null != properties) {
			Object value = properties.get(ID);
			if (null != value) {
				if (value instanceof Long) {
					return ((Long) value).longValue();
				}
			}
		}
		return -1;
	}

}
