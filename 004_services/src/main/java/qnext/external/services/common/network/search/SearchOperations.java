/*
 * Search index operations. Each returns a request id and hands its outcome to the callback.
 */
package qnext.external.services.common.network.search;

import java.util.List;

import qnext.external.services.lib.core.Consumer;

public interface SearchOperations {

  public long addResources( List resources, Consumer callback );

  public long removeResources( List resources, Consumer callback );

  public long resetUser( Consumer callback );

}
