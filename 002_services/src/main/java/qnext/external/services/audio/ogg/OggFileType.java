package qnext.external.services.audio.ogg;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.sound.sampled.AudioFileFormat;

import qnext.external.services.audio.util.ExtensionUtils;

/**
 * Supported ogg file types.
 *
 */
public class OggFileType extends AudioFileFormat.Type {

	/**
	 * <code>OggVorbis</code> Ogg file type for Ogg Vorbis encoded
	 * audio with .ogg file extension.
	 */
	public static final AudioFileFormat.Type oggVorbisType = new OggFileType("VORBIS", "ogg");

	/**
	 * Generic Ogg file type with .ogg extension.
	 */
	public static final AudioFileFormat.Type oggType = new OggFileType("OGG", "ogg");


	/**
	 * Both types share the "ogg" extension, so the set holds one entry.
	 */
	private static final Set extensions;
	private static final String extensionList;

	static {
		Set set = new HashSet();
		set.add(oggVorbisType.getExtension());
		set.add(oggType.getExtension());
		extensions = Collections.unmodifiableSet(set);
		// The list is built once from the deduplicated set, so it names "ogg" only once.
		extensionList = ExtensionUtils.toExtensionList(extensions);
	}

	public static String getExtensionList() {
		return extensionList;
	}

	public static Collection getExtensions() {
		return extensions;
	}

	/**
	 * Private, so the two constants are the only instances.
	 */
	private OggFileType(String name, String extension) {
		super(name, extension);
	}
}
