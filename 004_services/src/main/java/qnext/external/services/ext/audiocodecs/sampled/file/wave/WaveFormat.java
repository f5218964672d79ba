package qnext.external.services.ext.audiocodecs.sampled.file.wave;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.sound.sampled.AudioFileFormat.Type;

import qnext.external.services.ext.audiocodecs.sampled.formats.common.ExtensionListEncoder;

/**
 * File types of this reader; the private constructor limits instances to these constants.
 */
public class WaveFormat extends Type {

	private WaveFormat(String name, String extension) {
		super(name, extension);
	}

	public static final Type WAVE = new WaveFormat("WAVE", "wav");

	/**
	 * Unmodifiable, so callers of getExtensions cannot change it.
	 */
	private static final Set extensions;
	private static final String extensionList;

	static {
		Set set = new HashSet();
		set.add(WAVE.getExtension());
		extensions = Collections.unmodifiableSet(set);
		// A single extension gives "*.wav".
		extensionList = ExtensionListEncoder.encode(extensions);
	}

	public static String getExtensionList() {
		return extensionList;
	}

	public static Collection getExtensions() {
		return extensions;
	}
}
