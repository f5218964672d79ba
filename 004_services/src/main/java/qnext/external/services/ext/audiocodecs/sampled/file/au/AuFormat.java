package qnext.external.services.ext.audiocodecs.sampled.file.au;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.sound.sampled.AudioFileFormat.Type;

import qnext.external.services.ext.audiocodecs.sampled.formats.common.ExtensionListEncoder;

/**
 * Sun audio file types; the private constructor limits instances to these constants.
 */
public class AuFormat extends Type {

	private AuFormat(String name, String extension) {
		super(name, extension);
	}

	public static final Type AU = new AuFormat("AU", "au");
	public static final Type SND = new AuFormat("SND", "snd");

	/**
	 * Unmodifiable, so callers of getExtensions cannot change it.
	 */
	private static final Set extensions;
	private static final String extensionList;

	static {
		Set set = new HashSet();
		set.add(AU.getExtension());
		set.add(SND.getExtension());
		extensions = Collections.unmodifiableSet(set);
		// Encoded once the set is complete, e.g. "*.au|*.snd". The order follows the HashSet and
		// is not fixed.
		extensionList = ExtensionListEncoder.encode(extensions);
	}

	public static String getExtensionList() {
		return extensionList;
	}

	public static Collection getExtensions() {
		return extensions;
	}
}
