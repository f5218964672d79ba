package qnext.external.services.common.network.search;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.data.resource2.Resource;

/**
 * This is the query for searching an index.
 * It is an association of conditions QueryCondition V that search
 * in the field key a value that maches V.
 */
public final class SearchQuery {

  //////  Data members  ///////////////////////////////////////////////////////

  private final List conditions;
  /**
   * Null only for queries built from a match key and string; the other public constructors reject
   * a null target.
   */
  private final String target;

  //////  Constructors  ///////////////////////////////////////////////////////

  private SearchQuery( String targetKey, boolean allowNullTarget ) {
     this.conditions = new ArrayList();
     if ( ! allowNullTarget && null == targetKey ) {
        throw new NullPointerException( "target" );
     }
     this.target = targetKey;
  }

  private SearchQuery( String targetKey, String testKey, String testValue,
     boolean allowNullTarget, boolean allowEmptyValue )
  throws NullPointerException, IllegalArgumentException {
     this( targetKey, allowNullTarget );
     // A null testValue throws a NullPointerException here, before QueryCondition can report it.
     if ( ( ! allowEmptyValue ) && ( testValue.length() <= 0 ) ) {
       throw new IllegalArgumentException( "Empty value" );
     }
     add ( testKey, testValue );
  }

  /** A query of target string value */
  public SearchQuery( String matchKey, String matchString ) {
    this ( null, matchKey, matchString, true, false );
  }

  /** A query of all the targers of targetKey that exists */
  public SearchQuery( String targetKey ) {
    // Uses the target key as its own condition key with an empty value; an empty CONTAINS value
    // matches any string, so this selects every resource that has that key.
    this ( targetKey, targetKey, QueryCondition.EMPTY_VALUE, false, true );
  }

  /** A query to match the full string */
  public SearchQuery( String targetKey, String matchKey, String matchString ) {
     this( targetKey, matchKey, matchString, false, false );
  }

  //////  Class imlementation  /////////////////////////////////////////////////

  private void addCondition( QueryCondition cond, int boolOp ) {
    // The join of the first condition is ignored by matches; only later conditions combine with
    // it.
    cond.setJoin( boolOp );
    conditions.add( cond );
  }

  private void addCondition( String key, String value, int boolOp ) {
   addCondition( new QueryCondition( key, value ), boolOp );
  }

  /** Adds another condition for boolean operation AND*/
  public void add( String key, String value ) {
   addCondition( key, value, QueryCondition.JOIN_AND );
  }

  /** Adds another condition for boolean operation OR*/
  public void addOr( String key, String value ) {
   addCondition( key, value, QueryCondition.JOIN_OR );
  }

  public String toString() {
    return "targetField='" + target + '\''
        + Debug.describeCollection (", items=", conditions, 0 );
  }

  String getKey() {
    return target;
  }

  /**
   * With buildOps true, this holds only for target-less queries; with false, only for queries with
   * a target. Both also need at least one condition.
   */
  boolean validate( boolean buildOps )
  {
    if( buildOps )
    {
      return ( target == null ) && ( conditions.size() > 0 );
    }
    else
    {
      return ( target != null ) && ( conditions.size() > 0 );
    }
  }

  /** Matches all the conditions of the query with the resource */
  boolean matches( Resource res ) {
    // Conditions are folded strictly left to right, with no precedence: A, OR B, AND C evaluates
    // as (A or B) and C.
    boolean result = false;
    QueryCondition qcon;
    boolean first = true, pass;
    int boolOp;
    Object value;

    if( conditions.size() > 0 )
    {
       for( int i = 0; i < conditions.size(); i++ ) {
         qcon = (QueryCondition) conditions.get( i );
         value = res.get( qcon.getKey() );
         // A key missing from the resource, or a non-String value, is skipped entirely and does
         // not count as a failed match. If every key is skipped, the result stays false.
         if( value != null )
         {
           if( value instanceof String )
           {
             pass = qcon.matches( (String) value );
             if ( first )
             {
               first = false;
               result = pass;
             }
             else
             {
               boolOp = qcon.getJoin();
               if ( boolOp == QueryCondition.JOIN_AND )
               {
                 result = result && pass;
               }
               else
               {
                 result = result || pass;
               }
             }
           } else {
              Debug.printMessage( "Uncomparable value: " + value,
                 Debug.ErrorLevel.INFO, false );
           }
         }
       }
    } else {
       Debug.printMessage( "Search query is empty", Debug.ErrorLevel.INFO, false );
    }
       return result;
    }
}
