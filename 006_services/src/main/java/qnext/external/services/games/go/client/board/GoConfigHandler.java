package qnext.external.services.games.go.client.board;

import com.qnext.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.games.go.Log;
import qnext.external.services.games.go.session.frame.GameFrameListener;
import qnext.external.services.ui.menu.dialog.QueryHandler;

/**
 *	Handles player's choosing go game config.
 */
public class GoConfigHandler extends QueryHandler
	{
	// command indicating user is satisfied with configuration
	private static final String okResponse = "Ok";
	
	/**
	 *	Saves the settings when the user confirms the configuration.
	 */
	@Override
	protected void handleQuery( InstanceQuery q, Collection c ) {
		// The listener must be a GameFrameListener, otherwise this cast throws ClassCastException.
		GameFrameListener listener = (GameFrameListener)this.listener;
		Iterator it = c.iterator();
		try	{
			// Only the first element is read; an empty collection ends up in the catch block and
			// is logged.
			Object command = it.next();
			// Settings are saved only on "Ok"; any other command is ignored.
			if ( command.equals( okResponse ) ) {
				listener.saveSettings();
			}
		}
		catch( NoSuchElementException e )
			{ Log.logThrowable( Log.GUI, e ); }
		}

	/**
	 * Answers queries for the same key name the config panel uses.
	 */
	@Override
	protected String getKeyName()
		{ return GoConfigKeys.CONFIG_NAME; }

	}
