package qnext.external.services.media.sound.spi.file.packed;

import qnext.external.services.ext.audiocodecs.sampled.file.JdkFileReader;

/**
 * Reader of AIFF files.
 */
public class PackedFileReader extends JdkFileReader {

	public PackedFileReader() {
		super(PackedFileType.aiffType);
	}
}
