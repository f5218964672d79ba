package qnext.external.services.ext.audiocodecs.sampled.convert.pcm;

import javax.sound.sampled.AudioFormat;

import qnext.external.services.ext.audiocodecs.sampled.convert.FormatConverter;

/**
 * Converts between the PCM encodings (signed, unsigned, float) and byte orders.
 */
public class PcmConverter extends FormatConverter
{
	protected boolean accepts(AudioFormat source, AudioFormat target)
	{
		// Rate and channels must both stay the same. Only the encoding, sample size or byte order
		// may differ.
		return source.getSampleRate() == target.getSampleRate() && source.getChannels() == target.getChannels();
	}
}
