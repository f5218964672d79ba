package qnext.external.services.sphoto.core;

import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.sphoto.view.ViewerController;
import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

/**
 * The photo service's end of the link with one peer thread.
 */
public class PhotoClient extends KBaseClient
{
	private final Object parent;
	private String searchCriteria = "";

	public PhotoClient(CommonAPI api, BroadcastNode node, Object parent)
	{
		super(api, node);
		this.parent = parent;
		// the viewer is built in the client's panel: the graph holds the panel, the api and this
		// client for the viewer to take
		ViewerController viewer = new ViewerController(getClass());
		viewer.getRegistry().register(parent);
		viewer.getRegistry().register(api);
		viewer.getRegistry().register(this);
		viewer.build();
	}

	/**
	 * The object this client was made for (the client panel or the service's listener).
	 */
	public Object getParent()
	{
		return parent;
	}

	/**
	 * Keeps the text that the photos shown are searched by.
	 */
	public void search(String criteria)
	{
		searchCriteria = null == criteria ? "" : criteria;
	}

	public String getSearchCriteria()
	{
		return searchCriteria;
	}
}
