package qnext.external.services.media.sound.spi.file.wave;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.sound.sampled.AudioFileFormat;

import qnext.external.services.audio.util.ExtensionUtils;

/**
 * Supported WAVE file types.
 */
public class WaveFileType extends AudioFileFormat.Type {

	/**
	 * This is created before the extension set exists, so the constructor must not use the static
	 * fields below.
	 */
	public static final AudioFileFormat.Type waveType = new WaveFileType("WAVE", "wav");

	private static final Set extensions;
	private static final String extensionList;

	static {
		Set set = new HashSet();
		set.add("wav");
		extensions = Collections.unmodifiableSet(set);
		extensionList = ExtensionUtils.toExtensionList(extensions);
	}

	public static String getExtensionList() {
		return extensionList;
	}

	private WaveFileType(String name, String extension) {
		super(name, extension);
	}
}
