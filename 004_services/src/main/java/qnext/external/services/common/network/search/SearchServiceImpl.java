/*
 * Serves search requests for a single user against its own MultiUserSearch engine. Each operation
 * takes a fresh request id, runs the engine call, wraps the outcome in a matching result type, and
 * passes it to the callback on the same thread before returning that id. A SearchException gives a
 * result with status -2 logged at INFO. Any other Throwable gives status 0 logged as a WARNING.
 * Callers therefore always get a callback, even on failure, except if the callback itself throws.
 */
package qnext.external.services.common.network.search;

import java.util.List;
import java.util.Map;
import java.util.Set;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.core.Consumer;
import qnext.external.services.lib.data.IdGenerator;

final class SearchServiceImpl implements SearchService {

  //////  Data Members  ///////////////////////////////////////////////////////

  private final IdGenerator uidGenerator = new IdGenerator();
  /**
   * Each service instance owns its own engine, so data is not shared between instances.
   */
  private final MultiUserSearch engine = new MultiUserSearch();
  private final int userId;

  //////  Constructors  ///////////////////////////////////////////////////////

  public SearchServiceImpl( int userId )
  {
    this.userId = userId;
    // The user is registered up front so that every later engine call can pass this userId.
    engine.registerUser( userId );
  }

  //////  Operations  /////////////////////////////////////////////////////////

  public long addResources( List resources, Consumer callback )
  {
    // The id is taken before the engine runs, so failed requests also use up an id.
    long nextUid = nextId();
    RegisteredResult result;

    try {
      Set registered = engine.addResources( userId, resources );

      result = new RegisteredResult( nextUid, registered );
    }
    catch( SearchException err ) {
      Debug.logException( err, Debug.ErrorLevel.INFO );
      result = new RegisteredResult( nextUid, -2 );
    }
    catch( Throwable err ) {
      // This is unexpected behaviour
      Debug.logException( err, Debug.ErrorLevel.WARNING );
      result = new RegisteredResult( nextUid, 0 );
    }

    // The callback runs before the id is returned, so callers cannot rely on knowing the id inside
    // the callback.
    callback.handle( result );
    return nextUid;
  }

  public long removeResources( List resources, Consumer callback )
  {
    long nextUid = nextId();
    ActionResult result;

    try {
      engine.removeResources( userId, resources );
      result = new ActionResult( nextUid );
    }
    catch( SearchException err ) {
      Debug.logException( err, Debug.ErrorLevel.INFO );
      result = new ActionResult( nextUid, -2 );
    }
    catch( Throwable err ) {
      // This is unexpected behaviour
      Debug.logException( err, Debug.ErrorLevel.WARNING );
      result = new ActionResult( nextUid, 0 );
    }

    callback.handle( result );
    return nextUid;
  }

  public long resetUser( Consumer callback )
  {
    long nextUid = nextId();
    ActionResult result;

    try {
      engine.resetUser( userId );
      result = new ActionResult( nextUid );
    }
    catch( SearchException err ) {
      Debug.logException( err, Debug.ErrorLevel.INFO );
      result = new ActionResult( nextUid, -2 );
    }
    catch( Throwable err ) {
      // This is unexpected behaviour
      Debug.logException( err, Debug.ErrorLevel.WARNING );
      result = new ActionResult( nextUid, 0 );
    }

    callback.handle( result );
    return nextUid;
  }

  /**
   * Runs a resource search and returns the request id; the map from the
   * engine becomes the SearchResult.
   */
  public long searchResources( SearchQuery query, boolean includeSubCategories, Consumer callback )
  {
    // Same pattern as addResources. The engine's map becomes a SearchResult.
    long nextUid = nextId();
    SearchResult result;

    try {
      Map resources =
        engine.searchResources( userId, query, includeSubCategories );

      result = new SearchResult( nextUid, resources );
    }
    catch( SearchException err ) {
      Debug.logException( err, Debug.ErrorLevel.INFO );
      result = new SearchResult( nextUid, -2 );
    }
    catch( Throwable err ) {
      // This is unexpected behaviour
      Debug.logException( err, Debug.ErrorLevel.WARNING );
      result = new SearchResult( nextUid, 0 );
    }

    callback.handle( result );
    return nextUid;
  }

  /**
   * Same pattern as searchResources, but searches categories and reports them as a FoundResult.
   */
  public long searchCategories( SearchQuery query, boolean includeSubCategories, Consumer cb )
  {
    long nextUid = nextId();
    FoundResult result;

    try {
      Set categories = engine.searchCategories( userId, query, includeSubCategories );
      result = new FoundResult( nextUid, categories );
    }
    catch( SearchException err ) {
      Debug.logException( err, Debug.ErrorLevel.INFO );
      result = new FoundResult( nextUid, -2 );
    }
    catch( Throwable err ) {
      // This is unexpected behaviour
      Debug.logException( err, Debug.ErrorLevel.WARNING );
      result = new FoundResult( nextUid, 0 );
    }

    cb.handle( result );
    return nextUid;
  }

  /**
   * Ids come from this instance's own generator, so they are unique only within one service.
   */
  protected long nextId()
  {
    return uidGenerator.nextId();
  }

  /**
   * Only constructs a service for user 101, which registers that user with a fresh engine. Nothing
   * else runs.
   */
  public static void main( String[] args )
  {
    SearchServiceImpl search = new SearchServiceImpl( 101 );
  }

}
