package qnext.external.services.sphoto.core.sharing;

import java.util.Iterator;

import org.w3c.dom.Element;

import qnext.external.services.lib.util.text.xml.XmlUtil;
import qnext.external.services.sphoto.core.sharing.model.SharerNode;
import qnext.external.services.sphoto.library.tree.nodes.Album;
import qnext.external.services.sphoto.photo.model.item.PhotoItem;
import qnext.services.api.BaseAPI;

/**
 * Describes the shared albums for the host's directory, so others can search them: one album
 * element per album (name and photo count) holding one item per photo (name and duid).
 */
public class ContentSearch
{
	private final SharerNode root;
	private final ContentSource source;
	private final SharerConfiguration config;
	private final BaseAPI api;

	public ContentSearch(SharerNode root, ContentSource source, SharerConfiguration config, BaseAPI api)
	{
		this.root = root;
		this.source = source;
		this.config = config;
		this.api = api;
	}

	/**
	 * The description as XML text.
	 */
	public String search()
	{
		// Each call builds a new document, so the text shows the albums as they are at the time of
		// the call.
		Element content = XmlUtil.createRoot("content");
		content.setAttribute("category", source.getCategory());
		// Without an API the content element has no owner attribute.
		if(null != api)
		{
			content.setAttribute("owner", api.getClientName());
		}
		// Only the root's direct albums are listed; albums inside them are not walked.
		for(Iterator it = root.getAlbums().iterator(); it.hasNext();)
		{
			Album album = (Album)it.next();
			Element albumElement = XmlUtil.addChild(content, "album");
			albumElement.setAttribute("name", album.getName());
			// The count is the number of item elements written below.
			albumElement.setAttribute("count", String.valueOf(album.getPhotos().size()));
			for(Iterator p = album.getPhotos().iterator(); p.hasNext();)
			{
				PhotoItem photo = (PhotoItem)p.next();
				Element item = XmlUtil.addChild(albumElement, "item");
				item.setAttribute("name", photo.getName());
				item.setAttribute("duid", photo.getKey().toString());
			}
		}
		return XmlUtil.toXmlString(content.getOwnerDocument());
	}
}
