package qnext.external.services.sphoto.core.sharing;

import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import qnext.external.services.common.config.ConfigData;
import qnext.external.services.common.data.treenode.TreeNodeConstants;
import qnext.external.services.lib.util.text.xml.XmlUtil;
import qnext.external.services.sphoto.core.photo.image.PhotoImage;
import qnext.external.services.sphoto.core.sharing.model.SharerNode;
import qnext.external.services.sphoto.photo.model.item.PhotoItem;

/**
 * The shared albums as the server reads them from its configuration: one Album element per
 * album, holding one Photo element per photo (name, path and rotation).
 */
public class SharerConfiguration extends ConfigData
{
	public static final String ALBUM_TAG = "Album";
	public static final String PHOTO_TAG = "Photo";
	public static final String NAME_ATTR = "name";
	public static final String PATH_ATTR = "path";

	private SharerNode root = newRoot();

	/**
	 * @param source not used; the albums are read by loadFromXml
	 */
	public SharerConfiguration(Object source)
	{
	}

	private static SharerNode newRoot()
	{
		SharerNode node = new SharerNode();
		node.setNodeType(TreeNodeConstants.ROOT);
		return node;
	}

	/**
	 * The root of the shared library; its children are the albums.
	 */
	public SharerNode getSharerNode()
	{
		return root;
	}

	/**
	 * The settings that decide what is preprocessed and searched: this configuration.
	 */
	public SharerConfiguration getContentConfig()
	{
		return this;
	}

	public void loadFromXml(Element element)
	{
		// A new root comes first, so loading again replaces the albums instead of adding to them.
		root = newRoot();
		for(Node n = element.getFirstChild(); null != n; n = n.getNextSibling())
		{
			// Only direct Album children count, and within them only direct Photo children; other
			// nodes are skipped.
			if(n instanceof Element && ALBUM_TAG.equals(((Element)n).getTagName()))
			{
				Element albumElement = (Element)n;
				SharerNode album = new SharerNode(albumElement.getAttribute(NAME_ATTR));
				for(Node p = albumElement.getFirstChild(); null != p; p = p.getNextSibling())
				{
					if(p instanceof Element && PHOTO_TAG.equals(((Element)p).getTagName()))
					{
						Element photoElement = (Element)p;
						PhotoItem photo = new PhotoItem(photoElement.getAttribute(NAME_ATTR), photoElement.getAttribute(PATH_ATTR));
						String rotation = photoElement.getAttribute(PhotoImage.ROTATION);
						// A missing attribute reads as empty text, so a photo without a rotation
						// keeps its own. Text that is not a number throws and ends the load,
						// leaving only the albums read so far.
						if(0 != rotation.length())
						{
							photo.rotate(Integer.parseInt(rotation));
						}
						album.getPhotos().add(photo);
					}
				}
				root.getAlbums().add(album);
			}
		}
	}

	public void saveToXml(Element element)
	{
		// Appends to the element without clearing it first.
		for(Iterator it = root.getAlbums().iterator(); it.hasNext();)
		{
			SharerNode album = (SharerNode)it.next();
			Element albumElement = XmlUtil.addChild(element, ALBUM_TAG);
			albumElement.setAttribute(NAME_ATTR, album.getName());
			for(Iterator p = album.getPhotos().iterator(); p.hasNext();)
			{
				PhotoItem photo = (PhotoItem)p.next();
				Element photoElement = XmlUtil.addChild(albumElement, PHOTO_TAG);
				photoElement.setAttribute(NAME_ATTR, photo.getName());
				photoElement.setAttribute(PATH_ATTR, photo.getPath());
				// The rotation is always written, 0 included, so loading the saved element
				// restores it.
				photoElement.setAttribute(PhotoImage.ROTATION, String.valueOf(photo.getInt(PhotoImage.ROTATION, 0)));
			}
		}
	}
}
