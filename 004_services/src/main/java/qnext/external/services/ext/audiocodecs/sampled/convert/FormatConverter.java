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

	public AudioFormat.Encoding[] getSourceEncodings()
	{
		// Copies are returned so callers cannot change the shared array.
		return PCM.clone();
	}

	public AudioFormat.Encoding[] getTargetEncodings()
	{
		return PCM.clone();
	}

	public AudioFormat.Encoding[] getTargetEncodings(AudioFormat source)
	{
		// A source that is not PCM gets an empty array, never null.
		return isPcm(source.getEncoding()) ? getTargetEncodings() : new AudioFormat.Encoding[0];
	}

	public AudioFormat[] getTargetFormats(AudioFormat.Encoding target, AudioFormat source)
	{
		if (false == isPcm(target) || false == isPcm(source.getEncoding())) {
			return new AudioFormat[0];
		}
		// The candidates come from all installed providers through AudioSystem. accepts can only
		// narrow them, never add any.
		AudioFormat[] formats = AudioSystem.getTargetFormats(target, source);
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
		// The local checks run first; AudioSystem is asked only when they pass.
		return isPcm(target.getEncoding()) && isPcm(source.getEncoding()) && accepts(source, target)
				&& AudioSystem.isConversionSupported(target, source);
	}

	public AudioInputStream getAudioInputStream(AudioFormat.Encoding target, AudioInputStream source)
	{
		// The conversion itself is left to AudioSystem, which chooses among the installed
		// providers.
		return AudioSystem.getAudioInputStream(target, source);
	}

	public AudioInputStream getAudioInputStream(AudioFormat target, AudioInputStream source)
	{
		return AudioSystem.getAudioInputStream(target, source);
	}

	/**
	 * @return true when this converter takes the change from the source to the target format
	 */
	protected boolean accepts(AudioFormat source, AudioFormat target)
	{
		// The base class accepts every pair; subclasses narrow this.
		return true;
	}

	private static boolean isPcm(AudioFormat.Encoding encoding)
	{
		for (int i = 0; i < PCM.length; i++) {
			// The constant is on the left, so a null encoding gives false.
			if (PCM[i].equals(encoding)) {
				return true;
			}
		}
		return false;
	}
}
