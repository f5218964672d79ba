package qnext.external.services.ext.audiocodecs.sampled.convert;

import javax.sound.sampled.AudioFormat;

/**
 * Converts the sample size and rate of PCM streams.
 */
public class SampleConverter extends FormatConverter
{
	protected boolean accepts(AudioFormat source, AudioFormat target)
	{
		// The channel count must stay the same; sample size and rate may change.
		return source.getChannels() == target.getChannels();
	}
}
