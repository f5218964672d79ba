package qnext.external.services.games.go.setup;

import com.qnext.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;

import qnext.external.services.games.go.client.board.GoConfigKeys;
import qnext.external.services.games.go.setup.options.GameOptionsListener;
import qnext.external.services.ui.menu.dialog.QueryHandler;

/**
 *	Handles the Ok and Cancel buttons of the go settings.
 */
public class OkCancelHandler extends QueryHandler
	{
	private static final String okCommand = "Ok", cancelCommand = "Cancel";

	/**
	 *	"Ok" applies the settings, "Cancel" resets them.
	 */
	@Override
	protected void handleQuery( InstanceQuery q, Collection c )
		{
		Iterator it = c.iterator();
		// Without a listener or a command there is nothing to do.
		if ( null == listener || false == it.hasNext() )
			{ return; }
		// Only the first element is read as the command; the others are ignored.
		Object command = it.next();
		// The listener must be a GameOptionsListener, or this cast throws ClassCastException.
		GameOptionsListener options = (GameOptionsListener)listener;
		// Comparing from the constant makes a null command fall through; unknown commands are
		// ignored.
		if ( okCommand.equals( command ) )
			{ options.applySettings(); }
		else if ( cancelCommand.equals( command ) )
			{ options.onReset(); }
		}

	@Override
	protected String getKeyName()
		{ return GoConfigKeys.CONFIG_NAME; }
	}
