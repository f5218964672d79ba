package qnext.external.services.common.config;

/**
 * A service that gives the host directory data to search its content.
 */
public interface ServiceExtension
{
	/**
	 * The text the host uses to search this service's content.
	 */
	String getContentSearchData();
}
