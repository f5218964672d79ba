package qnext.external.services.ext.audiocodecs.sampled.formats.aiff;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.sound.sampled.AudioFileFormat.Type;

import qnext.external.services.ext.audiocodecs.sampled.formats.common.ExtensionListEncoder;

/**
 * Uncompressed AIFF file types; the private constructor limits instances to these constants.
 */
public class AiffFormat extends Type {

	private AiffFormat(String name, String extension) {
		super(name, extension);
	}

	public static final Type AIFF = new AiffFormat("AIFF", "aiff");
	public static final Type AIF = new AiffFormat("AIF", "aif");
	public static final Type AIFC = new AiffFormat("AIFC", "aifc");

	/**
	 * Unmodifiable, so callers of getExtensions cannot change it.
	 */
	private static final Set extensions;
	private static final String extensionList;

	static {
		Set set = new HashSet();
		set.add(AIFF.getExtension());
		set.add(AIF.getExtension());
		set.add(AIFC.getExtension());
		extensions = Collections.unmodifiableSet(set);
		// Gives the three patterns "*.aiff", "*.aif" and "*.aifc" joined by '|', in the set's
		// unfixed order.
		extensionList = ExtensionListEncoder.encode(extensions);
	}

	public static String getExtensionList() {
		return extensionList;
	}

	public static Collection getExtensions() {
		return extensions;
	}
}
