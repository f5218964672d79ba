/*
 * Action handler bound to the properties skin through its base key. handleAction casts the view to
 * an IntervalSelector and takes the first action, if there is one. An empty collection is caught,
 * and nothing further happens.
 */
package qnext.external.services.jukebox.configurator.settings;

import com.qnext.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.common.gui.skin.SkinActionHandler;
import qnext.external.services.jukebox.configurator.settings.interval.IntervalSelector;

public class PropertiesHandler extends SkinActionHandler
{
	/* (non-Javadoc)
	 * @see qnext.external.services.common.gui.skin.SkinActionHandler#handleAction(com.qnext.skin.InstanceQuery, java.util.Collection)
	 */
	@Override
	protected void handleAction( InstanceQuery component, Collection actions)
	{
		IntervalSelector p_view = (IntervalSelector) m_view;
		String mode = "";
		Iterator iter = actions.iterator();
		try
		{
			Object action = iter.next();
		}
		catch (NoSuchElementException ex)
		{
			
		}
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.common.gui.skin.SkinActionHandler#getSkinKey()
	 */
	@Override
	protected String getSkinKey()
	{
		// The PropertiesSkin base key ties this handler to the properties skin.
		return PropertiesSkin.getInstance().getBaseKey();
	}


}
