package qnext.external.services.ext.audiocodecs.sampled.file.id3;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.sound.sampled.AudioFileFormat.Type;

import qnext.external.services.ext.audiocodecs.sampled.formats.common.ExtensionListEncoder;

/**
 * File types of this reader; the private constructor limits instances to these constants.
 */
public class Id3Format extends Type {

	private Id3Format(String name, String extension) {
		super(name, extension);
	}

	/**
	 * The same extensions as MpgFormat under different type names.
	 */
	public static final Type MPEG_AUDIO = new Id3Format("MPEG_AUDIO", "mp3");
	public static final Type MPEG_LAYER2 = new Id3Format("MPEG_LAYER2", "mp2");

	private static final Set extensions;
	private static final String extensionList;

	static {
		Set set = new HashSet();
		set.add(MPEG_AUDIO.getExtension());
		set.add(MPEG_LAYER2.getExtension());
		extensions = Collections.unmodifiableSet(set);
		// Gives "*.mp3|*.mp2", in the set's unfixed order.
		extensionList = ExtensionListEncoder.encode(extensions);
	}

	public static String getExtensionList() {
		return extensionList;
	}

	public static Collection getExtensions() {
		return extensions;
	}
}
