/*
 * Search index operations combined with UidSource in one service type.
 */
package qnext.external.services.common.network.search;

public interface SearchService extends SearchOperations, UidSource {

}
