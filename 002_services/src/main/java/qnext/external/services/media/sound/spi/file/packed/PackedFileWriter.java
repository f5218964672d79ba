package qnext.external.services.media.sound.spi.file.packed;

import qnext.external.services.ext.audiocodecs.sampled.file.JdkFileWriter;

/**
 * Writer of AIFF files.
 */
public class PackedFileWriter extends JdkFileWriter {

	public PackedFileWriter() {
		super(PackedFileType.aiffType);
	}
}
