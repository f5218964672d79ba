/*
 * Search result that carries only the request uid and, on failure, a status code.
 */
package qnext.external.services.common.network.search;

public final class ActionResult extends Result {

  //////  Constructors  ///////////////////////////////////////////////////////

  ActionResult( long uid, int status )
  {
    super( uid, status );
  }

  ActionResult( long uid )
  {
    super( uid );
  }

}
