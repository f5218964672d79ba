package qnext.external.services.common.network.search;

import qnext.external.services.lib.core.Consumer;

/**
 * Runs searches for queries; each returns the request id of its search.
 */
public interface UidSource {

	/**
	 * @param query
	 * @param asUidKey
	 * @param operationResult
	 */
	public long searchResources(final SearchQuery query, final boolean asUidKey,
			final Consumer operationResult);

	/**
	 * @param query
	 * @param asUidKey
	 * @param operationResult
	 */
	public long searchCategories(final SearchQuery query, final boolean asUidKey,
			final Consumer operationResult);
}
