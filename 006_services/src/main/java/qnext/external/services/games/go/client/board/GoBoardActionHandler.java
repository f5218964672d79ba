/*
 * Turns a board button command into a call on the GameScreenListener held in the inherited
 * listener field. Only the first element of the query's collection is read. It is compared against
 * the fixed command strings and mapped to one listener method, and any other value is ignored.
 */
package qnext.external.services.games.go.client.board;

import com.qnext.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.games.go.session.GameScreenListener;
import qnext.external.services.ui.menu.dialog.QueryHandler;

/**
 *	Handles user actions corresponding to board panel events.
 */

public class GoBoardActionHandler extends QueryHandler
	{

	// commands sent by the board buttons
	private static final
		String passCommand				= "Pass",
				resignCommand			= "Resign",
				toggleSoundCommand 		= "ToggleSound",	
				playCommand				= "Play",
				finishGameCommand		= "FinishGame",
				clickCommand			= "Click",
				saveCommand				= "Save" ;

	private static final boolean enabled = false;	

	/**
	 *	Dispatches the received command to the screen listener.
	 */
	@Override
	protected void handleQuery( InstanceQuery q, Collection c ) 
	{

		// Without a listener there is nothing to notify, so the query is dropped before the
		// collection is touched.
		if ( listener == null ) {
			return;
		}
		
		GameScreenListener listener = (GameScreenListener)this.listener;
		String command = "";
		Iterator it = c.iterator();
		try	{
			// An empty collection makes next() throw NoSuchElementException, which the catch below
			// swallows, so no listener method is called.
			Object received = it.next();
			if ( received.equals( passCommand )){
				listener.onPass();
			}
			else if ( received.equals( resignCommand )) {
				listener.onResign();
			}
			else if ( received.equals( playCommand )) {
				listener.onPlay();
			}
			else if ( received.equals( toggleSoundCommand )) {
				listener.onToggleSound();
			}
			else if ( received.equals( clickCommand )) {
				listener.onClick();
			}
			else if ( received.equals( finishGameCommand )) {
				listener.onFinishGame();
			}
			else if ( received.equals( saveCommand )) {
				listener.onSave();
			}
		}
		catch( NoSuchElementException e )
			{ 
			// no command given
			}
		} 

	@Override
	protected String getKeyName()
		{ return GoClientKeys.getInstance().getKey(); }

	}
