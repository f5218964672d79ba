/*
 * Container file types: six constants, each with its own extension. A static block collects the
 * extensions into an unmodifiable set and builds the extension list string once, when the class
 * loads. The private constructor means these six constants are the only instances.
 */
package qnext.external.services.audio.container;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.sound.sampled.AudioFileFormat;

import qnext.external.services.audio.util.ExtensionUtils;

/**
 * Supported container file types (contain compressed audio
 * bitstreams).
 */
public class ContainerFileType extends AudioFileFormat.Type {

	public static final AudioFileFormat.Type asfType = new ContainerFileType("ASF", "asf");
	public static final AudioFileFormat.Type wmaType = new ContainerFileType("WMA", "wma");

	public static final AudioFileFormat.Type mp4Type = new ContainerFileType("MP4", "mp4");
	public static final AudioFileFormat.Type m4aType = new ContainerFileType("M4A", "m4a");
	public static final AudioFileFormat.Type aacType = new ContainerFileType("AAC", "aac");
	public static final AudioFileFormat.Type threeGpType = new ContainerFileType("3GP", "3gp");


	private static final Set extensions;
	private static final String extensionList;

	static {
		// The constants above are declared before this block, so they are already initialized when
		// it runs. The six extensions are distinct, so the set holds six entries.
		Set set = new HashSet();
		set.add(asfType.getExtension());
		set.add(wmaType.getExtension());
		set.add(mp4Type.getExtension());
		set.add(m4aType.getExtension());
		set.add(aacType.getExtension());
		set.add(threeGpType.getExtension());
		extensions = Collections.unmodifiableSet(set);
		// Computed once here, and every later call to getExtensionList returns the same string.
		extensionList = ExtensionUtils.toExtensionList(extensions);
	}

	public static String getExtensionList() {
		return extensionList;
	}

	public static Collection getExtensions() {
		return extensions;
	}

	private ContainerFileType(String name, String extension) {
		super(name, extension);
	}
}
