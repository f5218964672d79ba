package qnext.external.services.media.sound.spi.file.mp3;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.sound.sampled.AudioFileFormat;

import qnext.external.services.audio.util.ExtensionUtils;

/**
 * Supported MP3 file types.
 */
public class Mp3FileType extends AudioFileFormat.Type {

	private static final Set extensions;
	private static final String extensionList;

	static {
		Set set = new HashSet();
		set.add("mp3");
		extensions = Collections.unmodifiableSet(set);
		// Computed once when the class loads. The set is unmodifiable, so the list cannot drift
		// from it.
		extensionList = ExtensionUtils.toExtensionList(extensions);
	}

	public static String getExtensionList() {
		return extensionList;
	}

	private Mp3FileType(String name, String extension) {
		super(name, extension);
	}
}
