/*
 * Tests a single resource field string against a stored value using one of six operators. The join
 * flag tells SearchQuery whether to AND or OR this test with the preceding result.
 */
package qnext.external.services.common.network.search;

import java.util.Map;

import qnext.external.services.lib.external.util.text.TextUtils;

/* package */ final class QueryCondition {

    //////  Constants  //////////////////////////////////////////////////////////

    static final String EMPTY_VALUE = "";

    private static final boolean DEFAULT_IGNORE_CASE = true;

    /**
     * Operator and join codes are separate groups that share numbers: JOIN_AND equals OP_EQUAL.
     */
    public static final int OP_EQUAL = 0;
    public static final int OP_LESS = 1;
    public static final int JOIN_AND = 0;
    public static final int JOIN_OR = 1;
    public static final int OP_GREATER = 2;
    public static final int OP_LESS_EQUAL = 3;
    public static final int OP_GREATER_EQUAL = 4;
    public static final int OP_CONTAINS = 5;

    /**
     * The constructor accepts only operators in this range, 0 to 5.
     */
    private static final int MIN_OPERATOR = OP_EQUAL;
    private static final int MAX_OPERATOR = OP_CONTAINS;

    //////  Data members  ///////////////////////////////////////////////////////

    private final int operator;
    private final boolean ignoreCase;
    private int join;
    private final String key;
    private final String value;

    //////  Constructors  ///////////////////////////////////////////////////////

    private QueryCondition( int operator, boolean caseSensitive, String key,
        String value )
    {
        // The flag named caseSensitive is stored as ignoreCase. All public constructors pass
        // DEFAULT_IGNORE_CASE, true.
        if ( operator < MIN_OPERATOR || operator > MAX_OPERATOR ) {
            throw new IllegalArgumentException( "Invalid operator: " + operator);
        }

        if ( null == key ) {
            throw new NullPointerException( "query key" );
        }
        if ( null == value ) {
            throw new NullPointerException( "query value" );
        }

        this.operator = operator;
        this.ignoreCase = caseSensitive;
        // The key is trimmed before the emptiness check, so a key of spaces is rejected.
        this.key = key.trim();
        if ( this.key.length() <= 0) {
            throw new IllegalArgumentException( "key is empty" );
        }
        // Only contains may have an empty value. SearchQuery relies on this to build "field
        // exists" queries.
        if ( value.length() <= 0 && operator != OP_CONTAINS ) {
            throw new IllegalArgumentException(
                "Empty value for operation " + operator);
        }
        this.value = value.trim();
        // New conditions default to AND. SearchQuery overrides this when it adds the condition.
        setJoin( JOIN_AND );
    }

    public QueryCondition( String key, String value ) {
        this( OP_CONTAINS, DEFAULT_IGNORE_CASE, key, value );
    }

    public QueryCondition( int operator, Map.Entry entry ) {
        this( operator, DEFAULT_IGNORE_CASE, (String)entry.getKey(),
            (String) entry.getValue() );
    }

    public QueryCondition( Map.Entry entry ) {
        this( OP_CONTAINS, entry );
    }

    void setJoin( int join ) {
        if ( join != JOIN_AND && join != JOIN_OR ) {
            throw new IllegalArgumentException( "Invalid join " + join );
        }
        this.join = join;
    }

    int getJoin() {
        return join;
    }

    public String toString() {
        return "operator=" + operator + ", join=" + join + ", key='" + key
                + '\'' + ", value='" + value + '\'';
    }

    public String getKey() {
        return key;
    }

    boolean matches( String testValue ) {
        boolean result;
        switch ( operator ) {
            case OP_EQUAL:
                result =
                    ignoreCase ?
                    value.equalsIgnoreCase( testValue ) :
                    value.equals( testValue );
                break;

            // The comparison runs stored value against tested value, lexicographically. With
            // stored "m" and tested "a", the result is greater than zero, so OP_GREATER matches.
            // Numbers compare as text: "10" against "9" is less than zero.
            case OP_GREATER:
                result = compareValue( testValue ) > 0;
                break;

            case OP_LESS:
                result = compareValue( testValue ) < 0;
                break;

            case OP_LESS_EQUAL:
                result = compareValue( testValue ) <= 0;
                break;

            case OP_GREATER_EQUAL:
                result = compareValue( testValue ) >= 0;
                break;

            case OP_CONTAINS:
                // An empty value matches any string, so the condition only requires the field to
                // be present.
                if( value.equals( QueryCondition.EMPTY_VALUE ) )
                {
                  result = true;
                }
                else
                {
                  if ( ignoreCase ) {
                      result = TextUtils.containsUnicode( testValue, value );
                  } else {
                      // Tests whether the stored value occurs inside the test string, as the
                      // ignoreCase branch does.
                      result = ( -1 != testValue.indexOf( value ) );
                  }
                }
                break;

            default:
                throw new IllegalStateException( "Invalid operator: " + operator );
        }
        return result;
    }

    private final int compareValue( String testValue ) {
        return  ignoreCase ? value.compareToIgnoreCase( testValue ) :
                value.compareTo( testValue );
    }
}
