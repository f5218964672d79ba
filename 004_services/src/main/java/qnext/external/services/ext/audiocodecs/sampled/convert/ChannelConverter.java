package qnext.external.services.ext.audiocodecs.sampled.convert;

import javax.sound.sampled.AudioFormat;

/**
 * Converts the number of channels of PCM streams.
 */
public class ChannelConverter extends FormatConverter
{
	protected boolean accepts(AudioFormat source, AudioFormat target)
	{
		// Only conversions that keep the sample rate are taken; the channel count may change.
		return source.getSampleRate() == target.getSampleRate();
	}
}
