/*
 * A move event adds a board point and its board size to GameEvent, always with action ACTION_MOVE.
 * All three constructors end in the Point constructor, which range-checks both coordinates; the
 * String form first goes through parsePosition. formatPosition and parsePosition convert between
 * points and text like E5, where the letter is the column and the number is boardSize minus y, so
 * y = 0 maps to the highest row number.
 */
package qnext.external.services.games.go.common.history;

import java.awt.Point;
import java.util.Locale;

import org.xml.sax.SAXException;

public final class MoveEvent extends GameEvent
{
    /**
     * Stored as given, not copied; x is the column index and y the row index before the flip to
     * text.
     */
    private final Point position;
    private final int   boardSize;

    // ------------------------------------------------------------------------

    public MoveEvent( final int uid, final boolean white, final int x, final int y, final int boardSize )
    {
        this( uid, white, new Point( x, y ), boardSize );
    }

    // ------------------------------------------------------------------------

    public MoveEvent( final int uid, final boolean white, final Point position, final int boardSize )
    {
        // The superclass is set up first, so the range checks run after the fields are assigned;
        // an out-of-range coordinate still throws and no object escapes.
        super( uid, white, GameEvent.ACTION_MOVE );

        this.position = position;
        this.boardSize = boardSize;

        // Each coordinate must lie in 0 to boardSize - 1, for example 0 to 8 on a 9 board; a null
        // position throws NullPointerException at this check.
        if ( position.x < 0 || position.x >= boardSize )
        {
            throw new IllegalArgumentException( "Invalid x: " + position.x );
        }
        if ( position.y < 0 || position.y >= boardSize )
        {
            throw new IllegalArgumentException( "Invalid y: " + position.y );
        }
    }

    // ------------------------------------------------------------------------

    public MoveEvent( final int uid, final boolean white, final String position, final int boardSize ) throws SAXException
    {
        // Text that cannot be parsed throws SAXException from parsePosition before the Point
        // constructor runs.
        this( uid, white, parsePosition( position, boardSize ), boardSize );
    }

    // ========================================================================

    public final Point getPosition()
    {
        return position;
    }

    public final int getBoardSize()
    {
        return boardSize;
    }

    // ========================================================================

    public final String getPositionText()
    {
        return formatPosition( position, boardSize );
    }

    @Override
    public String toString()
    {
        return super.toString() + ", position=" + getPositionText() + " [" + position.x + 'x' + position.y + ']';
    }

    @Override
    public boolean equals( final Object o )
    {
        if ( this == o )
        {
            return true;
        }
        if ( o == null || getClass() != o.getClass() )
        {
            return false;
        }
        // The superclass compares uid, colour and action; this adds board size and point.
        if ( false == super.equals( o ) )
        {
            return false;
        }

        final MoveEvent moveEvent = (MoveEvent)o;

        if ( boardSize != moveEvent.boardSize )
        {
            return false;
        }
        if ( false == position.equals( moveEvent.position ) )
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        // Extends GameEvent's hash with the point and board size, matching the fields compared in
        // equals.
        int result = super.hashCode();
        result = 31 * result + position.hashCode();
        result = 31 * result + boardSize;
        return result;
    }

    // ========================================================================

    final public static String formatPosition( final int x, final int y, final int boardSize )
    {
        // Column 0 is A and letters run on consecutively; the row text is boardSize - y, so on a 9
        // board (4, 4) gives E5 and (0, 0) gives A9.
        final char cx = (char) ( 'A' + x );
        final int  ty = ( boardSize - y );
        return "" + cx + ty;
    }

    final public static String formatPosition( final Point position, final int boardSize )
    {
        return formatPosition( position.x, position.y, boardSize );
    }

    final public static Point parsePosition( final String position, final int boardSize ) throws SAXException
    {
        // A letter and a row of one or two digits, as formatPosition writes them ("E5", "A10").
        if ( 2 != position.length() && 3 != position.length() )
        {
            // Wrong length raises IllegalArgumentException rather than SAXException like the range
            // errors below, so the loaders let it propagate unchecked.
            throw new IllegalArgumentException( "Invalid move: " + position );
        }

        // A fixed English locale makes e5 read as E5 regardless of the default locale.
        final String upperCasePosition = position.toUpperCase( Locale.ENGLISH );

        final char cx = upperCasePosition.charAt( 0 );
        final int  x = cx - 'A';
        if ( false == ( x >= 0 && x < boardSize ) )
        {
            throw new SAXException( "X out of range: '" + cx + "'. Expecting A-" + (char)( 'A' + boardSize ) );
        }

        final String cy = upperCasePosition.substring( 1 );
        int y;
        try
        {
            // The text row is 1-based, so E5 gives y = 4 before the flip; a non-number becomes -1
            // so it fails the same range check.
            y = Integer.parseInt( cy ) - 1;
        }
        catch ( NumberFormatException e )
        {
            y = -1;
        }
        if ( false == ( y >= 0 && y < boardSize ) )
        {
            throw new SAXException( "Y out of range: '" + cy + "'. Expecting 1-" + boardSize );
        }
        y = boardSize - y - 1;  // flip: row numbers count from the bottom

        // Round trip on a 9 board: E5 gives (4, 4) and A9 gives (0, 0), matching formatPosition.
        return new Point( x, y );
    }
}
