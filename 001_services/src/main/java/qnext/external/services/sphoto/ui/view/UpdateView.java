package qnext.external.services.sphoto.ui.view;

import qnext.external.services.lib.holder.ObjectHolder;

/**
 * Where a view takes in the data of what it selected, such as the decoded images.
 */
public interface UpdateView
{
	/**
	 * The data comes in a holder, the way SelectView.select sends its selection.
	 */
	void onUpdate(ObjectHolder data);
}
