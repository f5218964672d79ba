package qnext.external.services.media.sound.spi.file.linear;

import javazoom.spi.mpeg.sampled.file.MpegAudioFileReader;

/**
 * Reader of MP3 files (ID3 tags read into the file properties).
 */
public class LinearFileReader extends MpegAudioFileReader {
}
