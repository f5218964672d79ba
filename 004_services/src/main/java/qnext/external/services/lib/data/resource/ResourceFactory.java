package qnext.external.services.lib.data.resource;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.w3c.dom.Element;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.core.Uid;
import qnext.external.services.lib.data.resource2.AbstractResource;
import qnext.external.services.lib.data.resource2.DataException;
import qnext.external.services.lib.data.resource2.DebugFlags;
import qnext.external.services.lib.data.resource2.Resource;
import qnext.external.services.lib.data.resource2.ResourceStore;
import qnext.external.services.lib.data.resource2.UidSource;
import qnext.external.services.lib.external.util.Desktop;
import qnext.external.services.lib.external.util.path.FilePath;
import qnext.external.services.lib.external.util.path.PathKey;

/**
 * 	Factory of Resource objects: knows which Resource type is better create by analyze of
 * data template. Also encapsulates relation between path and unique data keys, by 
 * providing transition between logical path and physical path to data. 
 */

public abstract class ResourceFactory implements ResourceStore {
	/**
	 * Version of the class persistence format.
	 */
	protected static final byte formatVersion = 1;
	
	protected final UidSource dataFactory;
	protected final FileSystemRoot pathResolver;
	
	static {
		DebugFlags.init();
	}
	
	// -- Construction
	public ResourceFactory(FileSystemRoot pathResolver, UidSource dataFactory) {
		this.dataFactory = dataFactory;
		this.pathResolver = pathResolver;
	}
	
	// -- Interface
	/**  <b>Returns virtual resource</b>, without actual physical instantiation. */
	public final Resource getResource(Object nativeTag) throws ClassCastException {
		Uid uid;
		// A null tag maps to the nil uid, so the result is still a usable static root resource.
		if (null == nativeTag) {
			uid = dataFactory.nil();
		} else if (nativeTag instanceof Element) {
			uid = dataFactory.fromXml((Element)nativeTag);
		} else if (nativeTag instanceof  Map) {
			uid = dataFactory.fromMap((Map)nativeTag);
		} else {
			throw new ClassCastException("Invalid data in createResourceRoot");
		}
		return newResource(uid);
	}

	/** Called to convert native data into resource.
	 * @return implementation specific resource corresponding to the nativeData 
	 * @throws ClassCastException if nativeData has a data type not accepted by loadResource.
	 */
	public Resource loadResource(Object nativeData) throws DataException, ClassCastException, InterruptedException {
		if (null == nativeData) {
			throw new NullPointerException("Invalid data in creation of resource");
		}
		Resource newResource;
		try {
			if (nativeData instanceof File) {
				newResource = buildResource(dataFactory.create(), nativeData);
			} else if (nativeData instanceof Element) {
				newResource = buildResource(dataFactory.fromXml((Element)nativeData), nativeData);
			} else if (nativeData instanceof  Map) {
				newResource = buildResource(dataFactory.fromMap((Map)nativeData), nativeData);
			} else if (nativeData instanceof DataInputStream) {
				// A stream is read in place, so the uid is read first and the resource body must
				// come next in the stream.
				DataInputStream dataIn = (DataInputStream)nativeData;
				Uid uid = dataFactory.fromStream(dataIn);
				newResource = new FileResource(uid);
				((FileResource)newResource).readBinary(dataIn, true);
			} else {
				throw new ClassCastException("Invalid data type" + nativeData.getClass());
			}
		} catch (RuntimeException runetime) {
			if (Desktop.isInterruptedCause(runetime)) {
				throw new InterruptedException("Interrupted during creating resource");
			} else {
				Debug.logException(runetime, Debug.ErrorLevel.INFO);
				throw new DataException(-4, nativeData);
			}
		} catch (IOException ioe) {
			Debug.logException(ioe, Debug.ErrorLevel.INFO);
			throw new DataException(-4, nativeData);
		}
		return newResource;

	}
	
	/** Creates the static root resource for the given uid. */
	protected Resource newResource(Uid uid) {
		return new StaticRootResource(uid);
	}

	/** Creates concrete Resource based on its source object. */
	protected Resource buildResource(Uid uid, Object nativeData) throws DataException, IOException
	{
		FileResource resource;
		if (nativeData instanceof File) {
			resource = new FileResource(uid, (File) nativeData);
		} else if (nativeData instanceof Element) {
			resource = new FileResource(uid);
			resource.readXml((Element) nativeData);
		} else if (nativeData instanceof Map) {
			resource = new FileResource(uid);
			resource.readMap((Map) nativeData);
		} else if (nativeData instanceof DataInputStream) {
			resource = new FileResource(uid);
			resource.readBinary((DataInputStream) nativeData, true);
		} else {
			throw new ClassCastException("Invalid type of data: " + nativeData);
		}
		return resource;
	}

	/** Quickly compare physical resource with cached resource
	 * and return information how they differ.<br>
	 * 
	 * @param storedResource cached resource representing associated physical resource
	 * @param nativeSource physical file of the resource
	 * @return 4 if the file is missing, 3 if the directory flag differs,
	 * 1 if size and date match, otherwise 2.
	 * @throws ClassCastException
	 */
	public int compareWith(Resource storedResource, Object nativeSource)
		throws ClassCastException
	{
		// Both casts throw ClassCastException unless the source is a File and the stored resource
		// is a FileResource.
		File physicalFile = (File)nativeSource;
		FileResource cachedReosurce = (FileResource)storedResource;
        int result = 2;
		if (false == physicalFile.exists()) {
            result = 4;
        } else if (cachedReosurce.isTypeMismatch() ^ FilePath.isDirectory(physicalFile)) {
			// cached and physical directory flags differ
			result = 3;
		} else if ((cachedReosurce.getSize() == physicalFile.length()) &&
			 // a resource read back from the library has no date, so it counts as changed
			 (null != cachedReosurce.get(FileResource.dateKey)) &&
			 (cachedReosurce.getDate() == physicalFile.lastModified())) {
            result = 1;
		}
        return result;
	}
	
	/** Returns the key for a tag: the last path component of a registered
	 * File or a non-blank String itself.
	 */
	public Object makeKey(Object tag) {
		Object useKey;
		if (tag instanceof File) {
			// Only Files already registered in the path tree can be translated; others are
			// rejected rather than keyed.
			PathKey key = pathResolver.findPath((File)tag);
			if (null != key) {
				useKey = key.getLastPathComponent();
			} else {
				throw new IllegalArgumentException("Cannot translate path: " + tag);
			}
		} else if ((tag instanceof String) && (((String)tag).trim().length() > 0)) {
			useKey = tag;
		} else {
			throw new IllegalArgumentException("Tag can be File or String only not " +
					tag);
		}
		return useKey;
	}
	
	/** A {@link Resource} descendant which has uninitialized and static
	 *  properties. */
	private static class StaticRootResource extends AbstractResource {
		StaticRootResource(Uid uid) {
			super(uid);
			// type property is set to the file mask
			try {
				// The root always reports the file mask as its type; a failure here is only
				// logged, leaving the type unset.
				putEntry(PropertyNames.getInstance().typeKey,
						FileResource.getFileMask());
			} catch (DataException de) {
				Debug.logException(de, Debug.ErrorLevel.WARNING);
			}
		}

        /* set-methods */

		@Override
		public void readXml(Element element) {
			rejectModification();
		}

		@Override
		public void readMap(Map data) throws IllegalArgumentException {
			rejectModification();
		}

		public void readFromStream(DataInputStream in) throws IOException {
			rejectModification();
		}

		/**
		 * Every reading method ends here, so a root resource cannot be reloaded after
		 * construction.
		 */
		public void rejectModification() {
			throw new IllegalStateException("Root resource should be static instance");
		}

        @Override
        public boolean equals(Object obj) {
            // Instances of other resource classes never equal a root, even when the superclass
            // comparison alone would accept them.
            return (obj instanceof StaticRootResource) ? super.equals(obj) : false;
        }
	}
} // end of class
