package qnext.external.services.lib.image.nipl;

/**
 * Result codes of the native image library; 0 is success.
 */
public interface ProcessStatus
{
	/**
	 * Any status other than OK makes errorCheck throw.
	 */
	int OK = 0;
	int UNSUPPORTED_DATA_TYPE = 1;
	int UNSUPPORTED_INT_DATA = 2;
}
