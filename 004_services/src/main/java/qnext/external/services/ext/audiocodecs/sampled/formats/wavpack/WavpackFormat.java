package qnext.external.services.ext.audiocodecs.sampled.formats.wavpack;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.sound.sampled.AudioFileFormat.Type;

import qnext.external.services.ext.audiocodecs.sampled.formats.common.ExtensionListEncoder;

/**
 * WavPack file types; the private constructor limits instances to these constants.
 */
public class WavpackFormat extends Type {

	private WavpackFormat(String name, String extension) {
		super(name, extension);
	}

	public static final Type WV = new WavpackFormat("WV", "wv");

	/**
	 * Unmodifiable, so callers of getExtensions cannot change it.
	 */
	private static final Set extensions;
	private static final String extensionList;

	static {
		Set set = new HashSet();
		set.add(WV.getExtension());
		extensions = Collections.unmodifiableSet(set);
		// A single extension gives "*.wv".
		extensionList = ExtensionListEncoder.encode(extensions);
	}

	public static String getExtensionList() {
		return extensionList;
	}

	public static Collection getExtensions() {
		return extensions;
	}
}
