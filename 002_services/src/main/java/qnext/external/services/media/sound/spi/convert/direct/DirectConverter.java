package qnext.external.services.media.sound.spi.convert.direct;

import javazoom.spi.mpeg.sampled.convert.MpegFormatConversionProvider;

/**
 * Decodes MP3 streams to PCM.
 */
public class DirectConverter extends MpegFormatConversionProvider {
}
