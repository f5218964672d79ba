package qnext.external.services.ext.audiocodecs.sampled.file.id3;

import javazoom.spi.mpeg.sampled.file.MpegAudioFileReader;

/**
 * The MPEG audio file reader, registered for the files with ID3 tags: reads the frames and the
 * ID3v1/ID3v2 tags (the genre among them) into the format properties.
 */
public class Id3FileReader extends MpegAudioFileReader
{
}
