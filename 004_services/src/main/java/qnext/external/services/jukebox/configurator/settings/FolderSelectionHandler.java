/*
 * Turns skin button actions on the folder selection screen into calls on the FolderSelectorView
 * held by the base handler. Only the first action in each collection is examined. An unknown
 * action or an empty collection is logged at INFO level.
 */
package qnext.external.services.jukebox.configurator.settings;

import com.qnext.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.swing.AbstractButton;

import qnext.external.services.common.gui.skin.SkinActionHandler;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.configurator.folders.FolderSelectorView;

public class FolderSelectionHandler extends SkinActionHandler
{
	/* (non-Javadoc)
	 * @see qnext.external.services.common.gui.skin.SkinActionHandler#handleAction(com.qnext.skin.InstanceQuery, java.util.Collection)
	 */
	@Override
	protected void handleAction( InstanceQuery component, Collection actions)
	{
		// m_view comes from SkinActionHandler and must be a FolderSelectorView, or this cast
		// throws ClassCastException.
		FolderSelectorView p_view = (FolderSelectorView) m_view;
		Iterator iter = actions.iterator();
		try
		{
			// An empty collection makes next() throw, which lands in the catch below.
			Object action = iter.next();
			// Each action name maps to one view call; for example, "Share" calls refreshView and
			// "Cancel" calls clearSelection.
			if (true == action.equals( ButtonActionKeys.shareAction))
				{
				p_view.refreshView();
				}
			else if (true == action.equals( ButtonActionKeys.unshareAction))
				{
				p_view.showError();
				}
			else if (true == action.equals( ButtonActionKeys.updateLibraryAction))
				{
				p_view.showProgress();
				}
			else if (true == action.equals( ButtonActionKeys.advancedOptionsAction))
				{
				p_view.hideError();
				}
			else if (true == action.equals( ButtonActionKeys.okAction))
				{
				p_view.hideProgress();
				}
			else if (true == action.equals( ButtonActionKeys.cancelAction))
				{
				p_view.clearSelection();
				}
			else if (true == action.equals( ButtonActionKeys.automaticAction))
				{
				p_view.dismiss();
				}
			else if (true == action.equals( ButtonActionKeys.alwaysShareAction))
				{
				// For the two toggle actions the component must be an AbstractButton, and its
				// selected state becomes the enabled flag.
				p_view.setSearchEnabled( ((AbstractButton) component).isSelected());
				}
			else if (true == action.equals( ButtonActionKeys.scanAutoAction))
				{
				p_view.setBrowseEnabled( ((AbstractButton) component).isSelected());
				}
			else
			{
				Debug.printMessage("Unknown JB folder selection action: "+action, Debug.ErrorLevel.INFO, false);
			}
		}
		catch (NoSuchElementException ex)
		{
			Debug.printMessage("No JB folder selection action.", Debug.ErrorLevel.INFO, false);

		}
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.common.gui.skin.SkinActionHandler#getSkinKey()
	 */
	@Override
	protected String getSkinKey()
	{
		// The base key of the folder skin ties this handler to that skin's components.
		return FolderSelectionSkin.getInstance().getBaseKey();
	}


}
