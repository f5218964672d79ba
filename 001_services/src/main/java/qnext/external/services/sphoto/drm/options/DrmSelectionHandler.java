/*
 * Turns a skin selection into a DRM option toggle on the shared DrmOptionsPanel. The string form
 * of the first selected item is used as the property key: its flag is flipped and the panel view
 * is refreshed.
 */
package qnext.external.services.sphoto.drm.options;

import com.qnext.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;

import qnext.external.services.common.gui.skin.SkinSelectionHandler;

public class DrmSelectionHandler extends SkinSelectionHandler {
	private final DrmOptionsPanel options;

	public DrmSelectionHandler(DrmOptionsPanel options) {
		this.options = options;
	}
	
	@Override
	protected void handleSelection(InstanceQuery r, Collection items) {
		Iterator it = items.iterator();
		// An empty selection changes nothing, and any items after the first are ignored.
		if (it.hasNext()) {
			Object key = it.next();
			options.toggleOption(key.toString());
			options.updateView();
		}
	}

	@Override
	protected String getFrameName() {
		return DrmSettingKeys.getInstance().getFrameName();
	}

}
