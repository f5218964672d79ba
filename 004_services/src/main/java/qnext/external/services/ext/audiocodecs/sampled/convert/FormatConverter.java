package qnext.external.services.ext.audiocodecs.sampled.convert;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.spi.FormatConversionProvider;

/**
 * Converts between PCM formats through the converters of the JDK.
 */
public class FormatConverter extends FormatConversionProvider
{
	private static final AudioFormat.Encoding[] PCM = {
		AudioFormat.Encoding.PCM_SIGNED, AudioFormat.Encoding.PCM_UNSIGNED, AudioFormat.Encoding.PCM_FLOAT };

	/**
	 * Set while this thread asks the system's converters through a converter of this kind; one
	 * registered with the system is asked too, and then takes no conversion rather than ask again.
	 */
	private static final ThreadLocal ASKING = new ThreadLocal();

	public AudioFormat.Encoding[] getSourceEncodings()
	{
		return PCM.clone();
	}

	public AudioFormat.Encoding[] getTargetEncodings()
	{
		return PCM.clone();
	}

	public AudioFormat.Encoding[] getTargetEncodings(AudioFormat source)
	{
		return (isPcm(source.getEncoding()) && null == ASKING.get()) ? getTargetEncodings()
				: new AudioFormat.Encoding[0];
	}

	public AudioFormat[] getTargetFormats(AudioFormat.Encoding target, AudioFormat source)
	{
		if (false == isPcm(target) || false == isPcm(source.getEncoding()) || false == ask()) {
			return new AudioFormat[0];
		}
		AudioFormat[] formats;
		try {
			formats = AudioSystem.getTargetFormats(target, source);
		} finally {
			ASKING.remove();
		}
		java.util.List accepted = new java.util.ArrayList();
		for (int i = 0; i < formats.length; i++) {
			if (accepts(source, formats[i])) {
				accepted.add(formats[i]);
			}
		}
		return (AudioFormat[]) accepted.toArray(new AudioFormat[accepted.size()]);
	}

	public boolean isConversionSupported(AudioFormat target, AudioFormat source)
	{
		if (false == ask()) {
			return false;
		}
		try {
			return isPcm(target.getEncoding()) && isPcm(source.getEncoding()) && accepts(source, target)
					&& AudioSystem.isConversionSupported(target, source);
		} finally {
			ASKING.remove();
		}
	}

	public AudioInputStream getAudioInputStream(AudioFormat.Encoding target, AudioInputStream source)
	{
		if (false == ask()) {
			throw new IllegalArgumentException("Asked while asking the system's converters");
		}
		try {
			return AudioSystem.getAudioInputStream(target, source);
		} finally {
			ASKING.remove();
		}
	}

	public AudioInputStream getAudioInputStream(AudioFormat target, AudioInputStream source)
	{
		if (false == ask()) {
			throw new IllegalArgumentException("Asked while asking the system's converters");
		}
		try {
			return AudioSystem.getAudioInputStream(target, source);
		} finally {
			ASKING.remove();
		}
	}

	/**
	 * @return true when this converter takes the change from the source to the target format
	 */
	protected boolean accepts(AudioFormat source, AudioFormat target)
	{
		return true;
	}

	/**
	 * Marks this thread as asking the system's converters, until ASKING.remove().
	 * @return false when it already is
	 */
	private static boolean ask()
	{
		if (null != ASKING.get()) {
			return false;
		}
		ASKING.set(Boolean.TRUE);
		return true;
	}

	private static boolean isPcm(AudioFormat.Encoding encoding)
	{
		for (int i = 0; i < PCM.length; i++) {
			if (PCM[i].equals(encoding)) {
				return true;
			}
		}
		return false;
	}
}
