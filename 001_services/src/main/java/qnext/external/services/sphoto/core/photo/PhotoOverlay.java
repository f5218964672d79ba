package qnext.external.services.sphoto.core.photo;

import java.util.ArrayList;
import java.util.List;

/**
 * Marks drawn over a photo; further overlays can be added to it, so one overlay holds the
 * overlays it passes its changes on to.
 */
public class PhotoOverlay
{
	private final List<PhotoOverlay> overlays = new ArrayList<PhotoOverlay>();

	public void add(PhotoOverlay overlay)
	{
		overlays.add(overlay);
	}
}
