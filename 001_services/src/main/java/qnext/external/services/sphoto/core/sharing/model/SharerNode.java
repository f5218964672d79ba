package qnext.external.services.sphoto.core.sharing.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import qnext.external.services.common.data.NodeType;
import qnext.external.services.sphoto.library.tree.nodes.Album;
import qnext.external.services.sphoto.photo.model.item.PhotoItem;
import qnext.external.services.sphoto.support.nodes.items.ImageInfo;

/**
 * A node of the shared library: the root, whose children are the shared albums, or one album.
 */
public class SharerNode extends Album
{
	private NodeType nodeType = NodeType.NODE;
	private final Map imageInfos = new LinkedHashMap();

	public SharerNode()
	{
		super("");
	}

	public SharerNode(String name)
	{
		super(name);
	}

	public NodeType getNodeType()
	{
		return nodeType;
	}

	public void setNodeType(NodeType nodeType)
	{
		this.nodeType = nodeType;
	}

	/**
	 * The album nodes under this node.
	 */
	public Collection getChildren()
	{
		return getAlbums();
	}

	/**
	 * This node's own description (its key).
	 */
	public Album getInfo()
	{
		return this;
	}

	/**
	 * All photos under this node, each once.
	 */
	public Collection getItems()
	{
		// Keyed by photo key, so a key found in several albums appears once. It keeps the position
		// of its first occurrence and holds the last photo found with it.
		Map items = new LinkedHashMap();
		collect(this, items);
		return new ArrayList(items.values());
	}

	private static void collect(Album album, Map items)
	{
		// A node's own photos come before those of its sub-albums, depth first.
		for(Iterator it = album.getPhotos().iterator(); it.hasNext();)
		{
			PhotoItem photo = (PhotoItem)it.next();
			items.put(photo.getKey(), photo);
		}
		for(Iterator it = album.getAlbums().iterator(); it.hasNext();)
		{
			collect((Album)it.next(), items);
		}
	}

	/**
	 * The decoded images of the photos that have been read so far.
	 */
	public synchronized Collection getImageInfos()
	{
		// A copy, so callers can iterate it while photos are being read.
		return new ArrayList(imageInfos.values());
	}

	public synchronized void addImageInfo(ImageInfo info)
	{
		imageInfos.put(info.getKey(), info);
	}

	public synchronized ImageInfo findImageInfo(PhotoItem photo)
	{
		// Found only when keyOf gives the same key that getKey gave when the info was added.
		return (ImageInfo)imageInfos.get(ImageInfo.keyOf(photo));
	}
}
