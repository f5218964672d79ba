/*
 * Holds a resource's four properties (name, size, date and a type bitmask) and fills them from one
 * of four sources: XML attributes, a map of strings, a physical File, or a binary stream. Every
 * path stores values through setStringProperty, setPositiveLong, setLong and the overridden
 * putEntry, so no property can be set to null and size is never negative. writeExtra emits an
 * optional version byte, then name, size, date and the bitmask int, and readExtra consumes them in
 * that same order, so the two must change together.
 */
package qnext.external.services.lib.data.resource;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.core.Uid;
import qnext.external.services.lib.data.resource2.AbstractResource;
import qnext.external.services.lib.data.resource2.DataException;
import qnext.external.services.lib.data.simple.KBitmaskInt;
import qnext.external.services.lib.external.util.xml.LongParser;
import qnext.external.services.lib.external.util.path.FilePath;

/**
 * Resource associated with physical file.
 */

public class FileResource extends AbstractResource {
	/**
	 * Longest path, in characters, that initFromFile accepts: a 256-character path passes and a
	 * 257-character one is rejected. It is public and non-final, so changing it affects every
	 * later instance.
	 */
	public static int maxPathLength = 256;

	// 0 and 1 are the type values stored in KBitmaskInt.
	protected static final boolean defaultFlag = false;
	/**
	 * Shared boxed zero that setLongValue stores for each zero value instead of allocating a new
	 * Long.
	 */
	private static final Long zeroLong = new Long(0);
	private static final int dirTypeValue = 0;
	private static final int fileTypeValue = 1;
	private static final KBitmaskInt dirTypeMask = new KBitmaskInt();
	private static final KBitmaskInt fileTypeMask = new KBitmaskInt(1);
	
	/**
	 * Keys come from the PropertyNames singleton when the class initializes, giving "name",
	 * "date", "size" and "type".
	 */
	private static final PropertyNames propertyNames = PropertyNames.getInstance();
	protected static final String nameKey = propertyNames.nameKey;
	protected static final String dateKey = propertyNames.dateKey;
	protected static final String sizeKey = propertyNames.sizeKey;
	protected static final String typeKey = propertyNames.typeKey;
	
	/**
	 * Version of the class persistence format.
	 */
	private static final byte serialVersion = 1;
	
	// -- Construction
	public FileResource() {
	}
	
	/** Creates a resource without properties. */
	protected FileResource(Uid uid) {
		super(uid);
	}
	
	/** Used for resources which are pointed to physical files. */
	protected FileResource(Uid uid, File physFile) throws DataException {
		super(uid);
		initFromFile(physFile);
	}
	
	// -- Interface
	public static final KBitmaskInt getDirMask() {
		return dirTypeMask;
	}
	
	public static final KBitmaskInt getFileMask() {
		return fileTypeMask;
	}

	/**
	 * Maps a stored type number to one of the two shared masks: 1 gives the file mask and 0 the
	 * directory mask. Any other value, such as 7, is logged and treated as a directory.
	 */
	private static KBitmaskInt maskForType(int nativeType) {
		KBitmaskInt mask;
		if (nativeType == fileTypeValue) {
			mask = fileTypeMask;
		} else if (nativeType == dirTypeValue) {
			mask = dirTypeMask;
		} else {
			Debug.printMessage("Unexpected type mask: " + nativeType,
					Debug.ErrorLevel.INFO, true);
			mask = dirTypeMask;
		}
		return mask;
	}

    @Override
    public void readXml(Element element) throws IllegalArgumentException {
		NamedNodeMap attribs = element.getAttributes();
		KBitmaskInt flag;
		try {
			// The name is read first and has no default. A missing name attribute therefore throws
			// IllegalArgumentException from setStringProperty before any other property is set,
			// and the DataException handler below does not catch it.
			setFromAttribute(attribs, nameKey, null);
			// A missing size or date defaults to 0 and a missing type to the directory value. A
			// negative size throws IllegalArgumentException.
			setPositiveLong(sizeKey, LongParser.parseLong(attribs, sizeKey, 0L));
			setLong(dateKey, LongParser.parseLong(attribs, dateKey, 0L));
			flag = maskForType(LongParser.parseInt(attribs, typeKey, dirTypeValue));
			putEntry(typeKey, flag);
		} catch (DataException de) {
			Debug.logException(de, Debug.ErrorLevel.INFO);
			throw new IllegalArgumentException("Cannot init from xml: " +
					de.getMessage());
		}
	}

	@Override
	public void readMap(Map data) throws IllegalArgumentException {
		KBitmaskInt flag;
		try {
			// Map values are cast to String, so a non-String value under any of the four keys ends
			// in ClassCastException. Otherwise the defaults match readXml.
			setFromMap(data, nameKey, null);
			setPositiveLong(sizeKey, LongParser.parseLong((String)data.get(sizeKey), 0L));
			setLong(dateKey, LongParser.parseLong((String)data.get(dateKey), 0L));
			flag = maskForType(LongParser.parseInt((String)data.get(typeKey), dirTypeValue));
			putEntry(typeKey, flag);
		} catch (DataException de) {
			Debug.logException(de, Debug.ErrorLevel.INFO);
			throw new IllegalArgumentException("Cannot init from xml: " +
					de.getMessage());
		}
	}

	protected final void setFromAttribute(NamedNodeMap attrs, String name, String defaultValue)
		throws DataException
	{
		setStringProperty(name, LongParser.getAttributeOrDefault(attrs, name, defaultValue));
	}

	protected final void setFromMap(Map data, String name, String defaultValue) throws DataException {
		String value = (String)data.get(name);
		if (null == value) {
			value = defaultValue;
		}
		setStringProperty(name, value);
	}
	
	protected final void setStringProperty(String key, String value)  throws DataException {
		if (null != value) {
			// String values pass through normalizeValue, which subclasses may override; here it
			// returns the value unchanged.
			putEntry(key, (String) normalizeValue(value));
		} else {
			throw new IllegalArgumentException("Property " + key + " is obligatory: " + key);
		}
	}

	protected void setPositiveLong(String key, long value) throws DataException {
		setLongValue(key, value, true);
	}
	
	protected void setLong(String key, long value) throws DataException {
		setLongValue(key, value, false);
	}
	
	/**
	 * Negative values are refused only when demandsNonNegative is true: setPositiveLong(sizeKey,
	 * -5) throws, while setLong(dateKey, -5) stores -5.
	 */
	private void setLongValue(String key, long value, boolean demandsNonNegative) throws DataException {
		if (demandsNonNegative && (value < 0)) {
			throw new IllegalArgumentException("Negative value: " + value + " for key" + key);
		}
		Long use;
		if (value != 0) {
			use = new Long(value);
		} else {
			use = zeroLong;
		}
		putEntry(key, use);
	}
	
	/** Returns whether bit 1 of the type mask is set. */
	public final boolean isTypeMismatch() {
		KBitmaskInt mask = (KBitmaskInt)get(typeKey);
		if (null != mask) {
			return mask.isBitSet(fileTypeValue);
		} else {
			Debug.printMessage("Type is not  set", Debug.ErrorLevel.WARNING, true);
			return false;
		}
	}
	
	/** Returns <b>SIZE</b> attribute */
	public final long getSize() {
		// Throws NullPointerException if size was never set, because the null result is unboxed.
		return ((Long)get(sizeKey)).longValue();
	}
		
	/** Returns <b>DATE</b> attribute */
	public final long getDate() {
		return ((Long)get(dateKey)).longValue();
	}
	
	// Initializes the properties from the physical file
	private final void initFromFile(File physicalFile) throws DataException {
		
		if (false == physicalFile.exists()) {
			throw new DataException(-2);
		}
		String physicalPath = physicalFile.getPath();
		long  dateLong = 0;
		long sizeLong = 0; 
		// Items that are not ordinary file system entries, or are special or virtual, keep size
		// and date at 0 instead of reading them from the file.
		if ((false == FilePath.isFileSystemItem(physicalFile)) ||
				FilePath.isSpecial(physicalFile) ||
				FilePath.isVirtual(physicalFile)) {
			// this cannot get size and date correctly
		} else {
			dateLong = physicalFile.lastModified();
			sizeLong = physicalFile.length();
		}
		KBitmaskInt flag = maskForType(
				FilePath.isDirectory(physicalFile) ? fileTypeValue : dirTypeValue);
		// Check obligatory values
		if (maxPathLength < physicalPath.length()) {
			// Both checks run before anything is stored, so a missing file or too-long path leaves
			// the resource empty. The name then holds the full path from getPath, stored without
			// normalizeValue.
			throw new DataException(-3, physicalPath);
		}
		// Cannot check name uniqueness here - the storage should do this.
		putEntry(nameKey, physicalPath);
		setPositiveLong(sizeKey, sizeLong);
		setLong(dateKey, dateLong);
		putEntry(typeKey, flag);
	}
    /**
	 * Rejects null values.
	 */
	@Override
	protected void putEntry(Object key, Object value) throws DataException {
		// Every setter in this class ends here, so once set, none of the four properties can hold
		// null.
		if (null == value) {
			throw new NullPointerException("Try to set null property " + key);
		}
		super.putEntry(key, value);
	}
	
	/** Called before storing string properties, can be overridden by descendants. */
	protected Object normalizeValue(Object value) {
		return value;
	}
	
	@Override
	protected void writeExtra(DataOutput stream,  boolean writePersistenceVersion) throws IOException {
		super.writeExtra(stream, writePersistenceVersion);
		if (writePersistenceVersion) {
			stream.writeByte(serialVersion);
		}
		// The casts and unboxing assume all four properties are set; a missing size, date or type
		// fails here with NullPointerException.
		stream.writeUTF((String)get(nameKey));
		stream.writeLong(((Long)get(sizeKey)).longValue());
		stream.writeLong(((Long)get(dateKey)).longValue());
		stream.writeInt(((KBitmaskInt)get(typeKey)).getBitmask());
	}
	
	@Override
	protected void readExtra(DataInput stream, boolean mustReadPersistenceVersion) throws IOException {
		if (true == mustReadPersistenceVersion) {
			byte readversion = stream.readByte();
			// A version mismatch is only logged, and reading continues with the current field
			// layout.
			if (serialVersion != readversion) {
				Debug.printMessage("Unknown deserialization version: " + readversion,
						Debug.ErrorLevel.INFO, false);
			}
		}
		try {
			setStringProperty(nameKey, stream.readUTF());
			setPositiveLong(sizeKey, stream.readLong());
			setLong(dateKey, stream.readLong());
			KBitmaskInt flag = maskForType(stream.readInt());
			putEntry(typeKey, flag);
		} catch (DataException de) {
			// DataException from a setter is wrapped as an unchecked IllegalArgumentException,
			// since this method may only throw IOException.
			throw new IllegalArgumentException("Cannot deserialize", de);
		}
	}

} // end of class
