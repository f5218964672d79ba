/*
 * Holds a Go game's name, board size and ordered events, and reads or writes them as XML or
 * tab-separated text chosen by file extension. The File constructor dispatches to loadXml or
 * loadText, which replace name, board size and events and report malformed content with
 * SAXException; save dispatches to saveXml or saveText. addEvent appends events built elsewhere
 * after checking that a move's board size matches. Both loaders pass each new move to
 * checkMoveUnique, which logs a repeated position but does not reject it.
 */
package qnext.external.services.games.go.common.history;

import java.awt.Point;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Scanner;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import qnext.external.services.logging.AppLogger;
import qnext.external.services.games.go.Log;
import qnext.external.services.util.io.file.FileUtils;
import qnext.external.services.util.io.file.xml.XmlUtils;

public final class GameHistory
{
    final private static boolean STRICT_MODE = true;

    final private static String SEPARATOR = "\t"; // ==String.valueOf( (char) 9 )

    final private static String ROOT_TAG = "GoHistoryGame";

    /**
     * Keys shared by the XML attributes and the text format's header lines; the player and action
     * values below are written by both savers and matched by both loaders.
     */
    final private static String   NAME_KEY       = "name";
    final private static String   BOARD_SIZE_KEY = "boardSize";
    final private static String   EVENT_TAG      = "Event";
    final private static String   UID_KEY        = "uid";
    final private static String   PLAYER_KEY     = "player";
    final private static String     BLACK        = "black";    // intern()-ed!
    final private static String     WHITE        = "white";

    final private static String   ACTION_KEY = "action";
    final private static String     MOVE     = "move";    // intern()-ed!
    final private static String     PASS     = "pass";
    final private static String     RESIGN   = "resign";

    final private static String   POSITION_KEY   = "position";

    /**
     * May be null: loadXml leaves it null when the name attribute is absent, and saveXml then
     * omits the attribute.
     */
    private String name;
    /**
     * Once set it is 9, 13 or 19; loadText starts it at 0 to mark that no boardSize line has been
     * read yet.
     */
    private int    boardSize;
    private Collection events; // of GameEvents

    // ------------------------------------------------------------------------

    public GameHistory( final String name, final int boardSize, final Collection events )
    {
        // Fields are assigned before validation, but an invalid size throws, so the half-built
        // object is never returned.
        this.name = name;
        this.boardSize = boardSize;

        if ( false == isValidBoardSize( boardSize ) )
        {
            throw new IllegalArgumentException( "Invalid board size: " + boardSize );
        }

        this.events = events;
        // A null collection becomes an empty LinkedList so getEventCount, getEvents and addEvent
        // need no null checks; a supplied collection is kept by reference, so later changes to it
        // show up here.
        if ( null == events )
        {
            this.events = new LinkedList();
        }
    }

    // ------------------------------------------------------------------------

    public GameHistory( final File file ) throws SAXException, IOException
    {
        // Extension matching ignores case; .log files are read with the text parser, although save
        // only ever writes .xml or .txt names.
        final String extension = FileUtils.getExtension( file );
        if ( "xml".equalsIgnoreCase( extension ) )
        {
            loadXml( file );
        }
        else if ( "txt".equalsIgnoreCase( extension ) || "log".equalsIgnoreCase( extension ) )
        {
            loadText( file );
        }
        else
        {
            // An unsupported extension is reported with SAXException, the same type used for
            // malformed content.
            throw new SAXException( "Unsupported file type: " + file );
        }

        Log.debug( Log.HISTORY, "Load history from file: " + file + ": " + this );
    }

    // ========================================================================

    public final String getName()
    {
        return name;
    }

    public final int getBoardSize()
    {
        return boardSize;
    }

    public int getEventCount()
    {
        return events.size();
    }

    public Enumeration getEvents()
    {
        return Collections.enumeration( events );
    }

    // ========================================================================

    @Override
    public String toString()
    {
        return AppLogger.formatCollection( "name=" + name + "; sizeBoard=" + boardSize, events, 0 );
    }

    // ========================================================================

    private void loadXml( final File file ) throws SAXException, IOException
    {
        // A null document from XmlUtils.load becomes an IOException, while a document whose root
        // tag differs fails with SAXException.
        Document document = XmlUtils.load( file );
        if ( null == document )
        {
            throw new IOException( "Cannot load valid XML from file: " + file );
        }

        // root
        Element root = document.getDocumentElement();
        if ( false == root.getTagName().equals( ROOT_TAG ) )
        {
            throw new SAXException( "Unexpected root tag " + root.getTagName() );
        }
        NamedNodeMap attributes = root.getAttributes();

        // The name attribute is optional and defaults to null; boardSize is required and must be
        // exactly the text 9, 13 or 19, and it is read before any event so moves can be
        // range-checked.
        name = XmlUtils.getAttribute( attributes, NAME_KEY, null );
        boardSize = parseBoardSize( getRequiredAttribute( attributes, BOARD_SIZE_KEY ) );

        // events
        NodeList nodeList = root.getChildNodes();
        int length = nodeList.getLength();
        // Sized to all child nodes, including whitespace text nodes between elements, so the
        // capacity is an upper bound on the event count.
        events = new ArrayList( length );

        for ( int i = 0; i < length; i++ )
        {
            Node node = nodeList.item( i );

            // Only element children are considered: text and comment nodes are skipped silently,
            // and elements with any tag other than Event are logged and ignored.
            if ( node.getNodeType() == Node.ELEMENT_NODE )
            {
                Element element = (Element) node;
                if ( element.getTagName().equals( EVENT_TAG ) )
                {
                    attributes = element.getAttributes();

                    int uid      = getIntAttribute( attributes, UID_KEY );
                    boolean white = parsePlayer( getRequiredAttribute( attributes, PLAYER_KEY ) );
                    String action = getRequiredAttribute( attributes, ACTION_KEY );


                    GameEvent event;
                    if ( "move".equals( action ) ) // intern()-ed
                    {
                        // A move requires a position attribute such as E5, which MoveEvent parses
                        // and range-checks against the board size already read from the root.
                        final String positionText = getRequiredAttribute( attributes, POSITION_KEY );

                        event = new MoveEvent( uid, white, positionText, boardSize );
                        // Duplicates are checked against the events loaded so far, before this one
                        // is added, and are only logged.
                        checkMoveUnique( ( (MoveEvent) event ).getPosition() );
                    }
                    else if ( "pass".equals( action ) ) // intern()-ed
                    {
                        event = new GameEvent( uid, white, GameEvent.ACTION_PASS );
                    }
                    else if ( "resign".equals( action ) ) // intern()-ed
                    {
                        event = new GameEvent( uid, white, GameEvent.ACTION_RESIGN );
                    }
                    else
                    {
                        // Any other action text aborts the whole load.
                        throw new SAXException( "Unexpected action: '" + action + '\'' );
                    }
                    events.add( event );
                    Log.debug( Log.HISTORY, "Load event: " + event );
                }
                else
                {
                    Log.log( Log.HISTORY, "Unknown XML element: " + element );
                }
            }
        }
    }

    private void checkMoveUnique( final Point position )
    {
        // Linear scan over every stored event, so loading n moves costs on the order of n squared
        // comparisons; every earlier match is logged and the load continues.
        Iterator iterator = events.iterator();
        while ( iterator.hasNext() )
        {
            GameEvent event = (GameEvent) iterator.next();
            if ( event.getAction() == GameEvent.ACTION_MOVE )
            {
                // The cast relies on ACTION_MOVE events being MoveEvent instances, which is the
                // action MoveEvent's constructor always passes to GameEvent.
                MoveEvent moveEvent = (MoveEvent) event;
                if ( moveEvent.getPosition().equals( position ) )
                {
                    Log.log( Log.HISTORY, "Move already exists: " + event );
                }
            }
        }
    }

    // ========================================================================

    /**
     * format:
     * name <TAB> Long Name
     * boardSize <TAB> 9
     * 1 <TAB> white <TAB> move <TAB> E5
     * 1 <TAB> black <TAB> move <TAB> B1
     * 2 <TAB> white <TAB> pass
     * 3 <TAB> black <TAB> resign
     */
    private void loadText( final File file ) throws SAXException, IOException
    {
        FileInputStream inputStream = null;

        try
        {
            inputStream = new FileInputStream( file );
            Scanner scanner = new Scanner( inputStream );
            int line = 1;

            // Initial capacity guesses about one event per 20 bytes of file; for example, a
            // 2000-byte file starts at 100.
            events = new ArrayList( ((int)file.length())/20 );
            name = null;
            // Zero marks the size as unseen, so any event line that comes before a boardSize line
            // fails below.
            boardSize = 0;

            while ( scanner.hasNextLine() )
            {
                String currentLine = scanner.nextLine();

                // Lines starting with # and empty lines are skipped; a line of only spaces is not
                // empty, splits into one field and fails as an illegal line.
                if ( true == currentLine.startsWith( "#" ) || 0 >= currentLine.length() )
                {
                    // comment or empty line
                    continue;
                }

                // String.split drops trailing empty fields, so the trailing tab saveText writes
                // after pass or resign still yields exactly three fields.
                final String[] fields = currentLine.split( SEPARATOR );


                // Exactly two fields is a key/value header line, one field is illegal, and three
                // or more is an event.
                if ( 2 == fields.length )
                {
                    //parse attribute
                    final String key = fields[0];
                    final String value = fields[1];

                    // An unknown key is logged and skipped; a repeated key overwrites the earlier
                    // value, so a later boardSize applies only to the moves that follow it.
                    if ( NAME_KEY.equals( key ) )
                    {
                        name = value;
                    }
                    else if ( BOARD_SIZE_KEY.equals( key ) )
                    {
                        boardSize = parseBoardSize( value );
                    }
                    else
                    {
                        Log.log( Log.HISTORY, "Unknown attribute key: " + key );
                    }
                }
                else if ( fields.length < 3 )
                {
                    throw new SAXException( "Illegal line [" + line + "] " + currentLine );
                }
                else
                {
                    // validate size
                    if ( 0 == boardSize )
                    {
                        throw new SAXException( "Board size is not specified: " + file );
                    }


                    // A non-numeric uid is rethrown as SAXException with the NumberFormatException
                    // attached as cause.
                    int uid = 0;
                    try
                    {
                        uid = Integer.parseInt( fields[0] );
                    }
                    catch ( NumberFormatException e )
                    {
                        throw new SAXException( "Invalid uid: " + fields[0], e );
                    }

                    final boolean white = parsePlayer( fields[1] );
                    final String action = fields[2];

                    GameEvent event;

                    // A move needs a fourth field holding the position; any fields past the
                    // fourth, or past the third for pass and resign, are ignored.
                    if ( MOVE.equals( action ) )
                    {
                        if ( fields.length < 4 )
                        {
                            throw new SAXException( "Illegal line [" + line + "] " + currentLine );
                        }
                        final String positionText = fields[3];

                        // Parsed with the current board size; for example, E5 on a 9 board gives
                        // column 4 and row index 4.
                        event = new MoveEvent( uid, white, positionText, boardSize );
                        checkMoveUnique( ( (MoveEvent) event ).getPosition() );
                    }
                    else if ( PASS.equals( action ) ) // intern()-ed
                    {
                        event = new GameEvent( uid, white, GameEvent.ACTION_PASS );
                    }
                    else if ( RESIGN.equals( action ) )
                    {
                        event = new GameEvent( uid, white, GameEvent.ACTION_RESIGN );
                    }
                    else
                    {
                        throw new SAXException( "Unexpected action: '" + action + '\'' );
                    }
                    events.add( event );
                    Log.debug( Log.HISTORY, "Load event: " + event );
                }

                line++;
            }
        }
        finally
        {
            // Runs on every exit path, including the SAXExceptions above; a failure while closing
            // is logged rather than thrown, so it never replaces the exception that ended the
            // load.
            if ( null != inputStream )
            {
                try
                {
                    inputStream.close();
                }
                catch ( IOException e )
                {
                    Log.logThrowableDetail( Log.HISTORY, e );
                }
            }
        }
    }

    // ------------------------------------------------------------------------

    final private static boolean isValidBoardSize( final int boardSize )
    {
        // Used by the first constructor; parseBoardSize applies the same 9, 13 or 19 rule to text.
        return 9 == boardSize || 13 == boardSize || 19 == boardSize;
    }

    final private static int parseBoardSize( final String value ) throws SAXException
    {
        // Compares exact text, so forms like 09 or a padded 9 are rejected here, and
        // Integer.parseInt below therefore cannot throw.
        if ( false == ( "9".equals( value ) || "13".equals( value ) || "19".equals( value ) ) )
        {
            throw new SAXException( "Invalid board size: " + value );
        }
        return Integer.parseInt( value );
    }

    final private static boolean parsePlayer( final String value ) throws SAXException
    {
        boolean white;
        // Matching is case-sensitive: only lowercase black and white are accepted.
        if ( BLACK.equals( value ) )       // intern()-ed
        {
            white = false;
        }
        else if ( WHITE.equals( value ) )    // intern()-ed
        {
            white = true;
        }
        else
        {
            throw new SAXException( "Unexpected player type: " + value );
        }
        return white;
    }

    final private static String getRequiredAttribute( final NamedNodeMap attributes,
                                                      final String        key ) throws SAXException
    {
        final String value = XmlUtils.getAttribute( attributes, key, null );
        if ( null == value )
        {
            throw new SAXException( "Cannot find obligatory attribute: " + key );
        }
        // Interning makes the returned player and action values the same objects as the matching
        // string literals, though callers still compare them with equals.
        return value.intern();
    }

    final private static int getIntAttribute( final NamedNodeMap attributes,
                                              final String        key ) throws SAXException
    {
        final String value = getRequiredAttribute( attributes, key );
        try
        {
            // A parse failure becomes a SAXException naming the key, with the
            // NumberFormatException as its cause.
            return Integer.parseInt( value );
        }
        catch ( NumberFormatException e )
        {
            throw new SAXException( "Invalid attribute '" + key + '\'', e );
        }
    }

    // ========================================================================

    public void save( File file ) throws IOException
    {
        // An empty history writes nothing and creates no file; only a log line records the skipped
        // save.
        if ( events.size() <= 0 )
        {
            Log.log( Log.HISTORY, "Cannot save emnpty history" );
            return;
        }

        boolean xml;
        // The xml extension selects XML and txt selects text; any other extension, including log,
        // gets .txt appended, so game.log is written as game.log.txt.
        final String extension = FileUtils.getExtension( file );
        if ( "xml".equalsIgnoreCase( extension ) )
        {
            xml = true;
        }
        else if ( "txt".equalsIgnoreCase( extension ) )
        {
            xml = false;
        }
        else
        {
            xml = false;
            file = new File( file.getPath() + ".txt" );
        }
        if ( true == xml )
        {
            saveXml( file );
        }
        else
        {
            saveText( file );
        }
    }

    // ------------------------------------------------------------------------

    private void saveText( final File file ) throws IOException
    {
        FileOutputStream outputStream = null;
        try
        {
            outputStream = new FileOutputStream( file );
            // Written as UTF-8; an UnsupportedEncodingException from here is logged, not thrown,
            // and the file just opened is left empty.
            OutputStreamWriter outWriter = new OutputStreamWriter( outputStream, "UTF-8" );
            BufferedWriter writer = new BufferedWriter( outWriter );

            // Header lines come first so loadText knows the board size before any move line; a 9
            // board named Game begins with name, tab, Game and then boardSize, tab, 9.
            writer.write( NAME_KEY + SEPARATOR + name );
            writer.newLine();
            writer.write( BOARD_SIZE_KEY + SEPARATOR + boardSize );
            writer.newLine();

            Iterator iterator = events.iterator();
            while ( iterator.hasNext() )
            {
                GameEvent event = (GameEvent) iterator.next();
                String line;

                final int action = event.getAction();

                // Each line starts with uid, player and a tab; pass and resign lines also end with
                // a tab, which loadText's split discards.
                line = String.valueOf( event.getUid() ) + SEPARATOR + ( event.isWhite() ? WHITE : BLACK ) + SEPARATOR;
                switch ( action )
                {
                    case GameEvent.ACTION_RESIGN:
                        line += RESIGN + SEPARATOR;
                        break;
                    case GameEvent.ACTION_PASS:
                        line += PASS + SEPARATOR;
                        break;
                    case GameEvent.ACTION_MOVE:
                        {
                            final MoveEvent moveEvent = (MoveEvent)event;
                            line += MOVE + SEPARATOR + moveEvent.getPositionText();
                        }
                        break;
                    default:
                        Log.log( Log.HISTORY, "Unknow action: " + action );
                        // An unknown action skips the write, so that event is left out of the
                        // file.
                        continue;
                }
                writer.write( line );
                writer.newLine();
            }
            // Flushing pushes the BufferedWriter's text to the stream before the finally block
            // closes the underlying stream directly; closing that stream alone does not flush the
            // writer.
            writer.flush();
        }
        catch ( UnsupportedEncodingException e )
        {
            AppLogger.logException( e, AppLogger.LogLevel.ERROR );
        }
        finally
        {
            if ( null != outputStream )
            {
                try
                {
                    outputStream.close();
                }
                catch ( IOException e )
                {
                    AppLogger.logException( e, AppLogger.LogLevel.WARNING );
                }
            }
        }
    }

    // ------------------------------------------------------------------------

    private void saveXml( final File file )
    {
        // If no document can be created the save is skipped with a log line and no exception.
        Element root = XmlUtils.createDocument( ROOT_TAG );
        if ( null == root )
        {
            Log.logVerbose( Log.HISTORY, "Cannot create XML doc" );
            return;
        }

        if ( null != name )
        {
            root.setAttribute( NAME_KEY, name );
        }

        root.setAttribute( BOARD_SIZE_KEY, String.valueOf( boardSize ) );

        Iterator iterator = events.iterator();
        while ( iterator.hasNext() )
        {
            GameEvent event = (GameEvent) iterator.next();

            final int action = event.getAction();

            // Every event gets an element with uid and player even when its action is unknown;
            // such elements carry no action attribute.
            Element eventElement = XmlUtils.appendChild( root, EVENT_TAG );
            eventElement.setAttribute( UID_KEY, String.valueOf( event.getUid() ) );
            eventElement.setAttribute( PLAYER_KEY, ( event.isWhite() ? WHITE : BLACK ) );
            switch ( action )
            {
                case GameEvent.ACTION_RESIGN:
                    eventElement.setAttribute( ACTION_KEY, RESIGN );
                    break;
                case GameEvent.ACTION_PASS:
                    eventElement.setAttribute( ACTION_KEY, PASS );
                    break;
                case GameEvent.ACTION_MOVE:
                    {
                        final MoveEvent moveEvent = (MoveEvent)event;
                        eventElement.setAttribute( ACTION_KEY, MOVE );
                        eventElement.setAttribute( POSITION_KEY, moveEvent.getPositionText() );
                    }
                    break;
                default:
                    Log.log( Log.HISTORY, "Unknow action: " + action );
                    break;
            }
        }
        // The whole tree is built in memory and written in one call at the end.
        XmlUtils.save( root.getOwnerDocument(), file );
    }

    // ========================================================================

    final public void addEvent( final GameEvent event ) throws NullPointerException, IllegalArgumentException
    {
        // Null is rejected explicitly rather than failing later when the events are used.
        if ( null == event )
        {
            throw new NullPointerException( "added event" );
        }
        // verify board size
        if ( event instanceof MoveEvent )
        {
            MoveEvent moveEvent = (MoveEvent) event;
            // Only moves are size-checked, so a move built for a 19 board added to a 9 history
            // throws; pass and resign events are always accepted, and duplicates are not checked
            // here.
            final int moveBoardSize = moveEvent.getBoardSize();
            if ( false == ( getBoardSize() == moveBoardSize ) )
            {
                throw new IllegalArgumentException( "Invalid board size: " + getBoardSize() + '/' + moveBoardSize );
            }
        }

        events.add( event );
    }

}
