package qnext.external.services.common.gui.skin;

import com.qnext.skin.InstanceQuery;

import java.util.Collection;

/**
 * Handles the items selected in a component of one skin frame.
 */
public abstract class SkinSelectionHandler
{
	/**
	 * @param source the component the items were selected in
	 * @param items the selected items
	 */
	protected abstract void handleSelection(InstanceQuery source, Collection items);

	/**
	 * @return the frame whose selections this handler takes
	 */
	protected abstract String getFrameName();
}
