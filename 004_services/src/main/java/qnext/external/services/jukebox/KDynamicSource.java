/*
 * Build constants for the jukebox module: a version, a build stamp and a fixed debug flag.
 */
package qnext.external.services.jukebox;

public class KDynamicSource {
	public final static String JAR_VERSION = "03.00.003.2367";

	public static final String DATE_BUILD = "2008.02.07 08:54:26:031 GMT"; //$NON-NLS-1$

	public static final boolean isDEBUG = false;
}
