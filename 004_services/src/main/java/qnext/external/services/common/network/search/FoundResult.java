package qnext.external.services.common.network.search;

import java.util.Set;

/**
 * Result carrying the categories found, or only a status when the search failed.
 */
public final class FoundResult extends Result {

  private final Set found;

  //////  Constructors  ///////////////////////////////////////////////////////

  FoundResult( long uid, Set found )
  {
    super( uid );
    this.found = found;
  }

  FoundResult( long uid, int status )
  {
    super( uid, status );
    found = null;
  }

  //////  Operations  /////////////////////////////////////////////////////////

  public Set getFound()
  {
    return found;
  }

  public String toString()
  {
    // A status-only result has no found set, so only the status is shown.
    return super.toString() + ( found == null ? "" : " Found=" + found.size() );
  }

}
