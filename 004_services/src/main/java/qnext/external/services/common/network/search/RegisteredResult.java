/*
 * Search result that carries either the set from a registration or, when built with a status
 * alone, no set.
 */
package qnext.external.services.common.network.search;

import java.util.Set;

public final class RegisteredResult extends Result {

  private final Set registered;

  //////  Constructors  ///////////////////////////////////////////////////////

  RegisteredResult( long uid, Set registered )
  {
    super( uid );
    this.registered = registered;
  }

  public RegisteredResult( long uid, int status )
  {
    super( uid, status );
    // A status-only result has no set.
    registered = null;
  }

  //////  Operations  /////////////////////////////////////////////////////////

  public Set getRegistered()
  {
    return registered;
  }

  /**
   * Prints none for a status-only result, rather than failing on the null set.
   */
  public String toString()
  {
    return super.toString() + " Registered="
        + ( registered == null ? "none" : String.valueOf( registered.size() ) );
  }

}
