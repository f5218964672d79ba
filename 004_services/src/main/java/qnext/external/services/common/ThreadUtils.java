package qnext.external.services.common;

/**
 * Marks the host's threads that enter a zone (its client callbacks, its server's peer threads)
 * and leave it again. The host keeps no state of its own per zone thread here, so the marks have
 * no effect.
 */
public final class ThreadUtils
{
	/**
	 * Not instantiable; since the bodies are empty, pairing and order of the calls are never
	 * checked.
	 */
	private ThreadUtils()
	{
	}

	/** A host thread starts calling the zone's client **/
	public static void attachThread()
	{
	}

	/** The host thread has stopped calling the zone's client **/
	public static void detachThread()
	{
	}
}
