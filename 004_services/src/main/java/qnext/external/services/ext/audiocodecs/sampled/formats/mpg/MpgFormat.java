package qnext.external.services.ext.audiocodecs.sampled.formats.mpg;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.sound.sampled.AudioFileFormat.Type;

import qnext.external.services.ext.audiocodecs.sampled.formats.common.ExtensionListEncoder;

/**
 * MPEG audio file types; the private constructor limits instances to these constants.
 */
public class MpgFormat extends Type {

	private MpgFormat(String name, String extension) {
		super(name, extension);
	}

	public static final Type MP3 = new MpgFormat("MP3", "mp3");
	public static final Type MP2 = new MpgFormat("MP2", "mp2");

	/**
	 * Unmodifiable, so callers of getExtensions cannot change it.
	 */
	private static final Set extensions;
	private static final String extensionList;

	static {
		Set set = new HashSet();
		set.add(MP3.getExtension());
		set.add(MP2.getExtension());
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
