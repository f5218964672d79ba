package qnext.external.services.media.sound.spi.file.au;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.sound.sampled.AudioFileFormat;

import qnext.external.services.audio.util.ExtensionUtils;

/**
 * Supported AU file types.
 */
public class AuFileType extends AudioFileFormat.Type {

	/**
	 * This is created before the extension set exists, so the constructor must not use the static
	 * fields below.
	 */
	public static final AudioFileFormat.Type auType = new AuFileType("AU", "au");

	private static final Set extensions;
	private static final String extensionList;

	static {
		Set set = new HashSet();
		set.add("au");
		set.add("snd");
		extensions = Collections.unmodifiableSet(set);
		extensionList = ExtensionUtils.toExtensionList(extensions);
	}

	public static String getExtensionList() {
		return extensionList;
	}

	private AuFileType(String name, String extension) {
		super(name, extension);
	}
}
