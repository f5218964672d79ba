package qnext.external.services.media.sound.spi.file.chunked;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.sound.sampled.AudioFileFormat;

import qnext.external.services.audio.util.ExtensionUtils;

/**
 * Supported AU file types.
 */
public class ChunkedFileType extends AudioFileFormat.Type {

	public static final AudioFileFormat.Type auType = new ChunkedFileType("AU", "au");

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

	private ChunkedFileType(String name, String extension) {
		super(name, extension);
	}
}
