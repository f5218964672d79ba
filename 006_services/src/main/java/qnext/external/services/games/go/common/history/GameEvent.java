/*
 * Immutable record of one player's action in a Go game: a uid, whether the player is white, and an
 * action code for pass, resign or move. Equality and hashing cover all three fields, and MoveEvent
 * extends it with a board point and board size.
 */
package qnext.external.services.games.go.common.history;

public class GameEvent
{
    public static final int ACTION_PASS    = 1;
    public static final int ACTION_RESIGN  = 2;
    public static final int ACTION_MOVE    = 3;


    private final int     uid;
    private final boolean white;
    private final int     action;

    public GameEvent( final int uid,
                      final boolean white,
                      final int action )
    {
        this.uid = uid;
        this.white = white;
        this.action = action;
    }

    public final boolean isWhite()
    {
        return white;
    }

    public final int getAction()
    {
        return action;
    }

    public int getUid()
    {
        return uid;
    }

    @Override
    public boolean equals( final Object o )
    {
        if ( this == o )
        {
            return true;
        }
        // Comparing getClass rather than using instanceof keeps a GameEvent from equalling a
        // MoveEvent with the same fields, so equals stays symmetric across the two classes.
        if ( o == null || getClass() != o.getClass() )
        {
            return false;
        }

        final GameEvent gameEvent = (GameEvent)o;

        if ( action != gameEvent.action )
        {
            return false;
        }
        if ( white != gameEvent.white )
        {
            return false;
        }
        if ( uid != gameEvent.uid )
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        int result;
        // Example: uid 2, white, action 3 gives (2 * 31 + 1) * 31 + 3 = 1956.
        result = uid;
        result = 31 * result + ( white ? 1 : 0 );
        result = 31 * result + action;
        return result;
    }


    @Override
    public String toString()
    {
        return "uid=" + uid + ", player=" + ( white ? "white" : "black" ) + ", action=" + action;
    }
}
