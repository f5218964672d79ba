package qnext.external.services.media.sound.spi.file.aiff;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.sound.sampled.AudioFileFormat;

import qnext.external.services.audio.util.ExtensionUtils;

/**
 * Supported AIFF file types.
 */
public class AiffFileType extends AudioFileFormat.Type {

	/**
	 * This is created before the extension set exists, so the constructor must not use the static
	 * fields below.
	 */
	public static final AudioFileFormat.Type aiffType = new AiffFileType("AIFF", "aif");

	private static final Set extensions;
	private static final String extensionList;

	static {
		Set set = new HashSet();
		set.add("aif");
		set.add("aiff");
		extensions = Collections.unmodifiableSet(set);
		extensionList = ExtensionUtils.toExtensionList(extensions);
	}

	public static String getExtensionList() {
		return extensionList;
	}

	private AiffFileType(String name, String extension) {
		super(name, extension);
	}
}
