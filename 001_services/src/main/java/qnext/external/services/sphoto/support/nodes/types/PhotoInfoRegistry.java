package qnext.external.services.sphoto.support.nodes.types;

import java.util.HashMap;
import java.util.Map;

import qnext.external.services.common.data.treenode.TreeNodeConstants;
import qnext.external.services.sphoto.core.results.photo.PhotoInfo;

/**
 * Names the node types of the photo service; creating it registers them.
 */
public class PhotoInfoRegistry
{
	private static final Map names = new HashMap();

	public PhotoInfoRegistry()
	{
		// The map is static and shared, so every instance puts the same three names again; the
		// lock keeps concurrent constructors from corrupting the HashMap.
		synchronized(names)
		{
			names.put(TreeNodeConstants.ROOT, "Root");
			names.put(PhotoInfo.PHOTO_TYPE, "Photo");
			names.put(PhotoNodeTypes.IMAGE_TYPE, "Image");
		}
	}
}
