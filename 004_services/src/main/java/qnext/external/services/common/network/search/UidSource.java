package qnext.external.services.common.network.search;

import qnext.external.services.lib.core.Consumer;

/**
 * Produces request ids for queries; how nextUid and peekUid differ is up to the implementation.
 */
public interface UidSource {

	/**
	 * @param query
	 * @param asUidKey
	 * @param operationResult
	 */
	public long nextUid(final SearchQuery query, final boolean asUidKey,
			final Consumer operationResult);

	/**
	 * @param query
	 * @param asUidKey
	 * @param operationResult
	 */
	public long peekUid(final SearchQuery query, final boolean asUidKey,
			final Consumer operationResult);
}
