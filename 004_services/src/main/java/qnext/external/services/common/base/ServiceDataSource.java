package qnext.external.services.common.base;

/**
 * Source of service data
 */
public interface ServiceDataSource {
	/**
	 * Get data
	 * 
	 * @return data
	 */
	public Object getPayload();

	/**
	 * Get source
	 * 
	 * @return source
	 */
	public int getIndex();

	/**
	 * Get data flags
	 * 
	 * @return flags
	 */
	public int getFlags();
}
