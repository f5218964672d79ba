/*
 * Declares the Vorbis and Ogg file types as AudioFileFormat.Type constants. When the class loads,
 * it builds a read-only extension set and its encoded list string. The private constructor limits
 * instances to these two.
 */
package qnext.external.services.ext.audiocodecs.sampled.ogg;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.sound.sampled.AudioFileFormat.Type;

import qnext.external.services.ext.audiocodecs.sampled.formats.common.ExtensionListEncoder;

public class OggFormat extends Type {

	private OggFormat(String name, String extension) {
		super(name, extension);
	}

	public static final Type VORBIS =	new OggFormat("VORBIS", "ogg");
	public static final Type OGG =	new OggFormat("OGG", "ogg");
	
	private static final Set extensions;
	private static final String extensionList;

	static {
		Set set = new HashSet();
		// Both types use the extension ogg, so the set ends up with a single entry.
		set.add(VORBIS.getExtension());
		set.add(OGG.getExtension());
		extensions = Collections.unmodifiableSet(set);
		extensionList = ExtensionListEncoder.encode(extensions);
	}

	public static String getExtensionList() {
		return extensionList;
	}

	public static Collection getExtensions() {
		return extensions;
	}
}
