package qnext.external.services.lib.audio.provider;

/**
 * Gives access to the registry of the audio readers, converters and writers of this package.
 */
public final class AudioReaders
{
	/**
	 * Made on first use; only read and written under the lock of getInstance.
	 */
	private static ProviderRegistry instance;

	private AudioReaders()
	{
	}

	/**
	 * Synchronized so concurrent first callers share one registry.
	 */
	public static synchronized ProviderRegistry getInstance()
	{
		if (null == instance) {
			instance = new AudioReaderRegistry();
		}
		return instance;
	}

	public static AudioFileFormatReader getReader()
	{
		// The registry is itself the format reader.
		return getInstance();
	}
}
