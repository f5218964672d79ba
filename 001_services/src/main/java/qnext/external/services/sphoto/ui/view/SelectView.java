package qnext.external.services.sphoto.ui.view;

import qnext.external.services.common.data.NodeKey;
import qnext.external.services.lib.holder.ObjectHolder;

/**
 * Where a view sends what it wants shown: the regions of a photo it selects.
 */
public interface SelectView
{
	/**
	 * The view now shows the photo of the key; earlier selections are void.
	 */
	void reset(NodeKey key);

	/**
	 * select takes the selection in a holder; setSelection takes the object itself.
	 */
	void select(ObjectHolder selection);

	void setSelection(Object selection);
}
