package qnext.external.services.common.gui.panels.skinned;

import qnext.external.services.common.AbstractService;
import qnext.external.services.common.gui.skin.ConfiguratorSkin;

/**
 * Keys of the components of a service's configurator skin. The frame is named after the
 * service's configuration and the skin variant ("PLFTCFG_WIZARD"), its components' keys start
 * with the frame's name and a dot, and every variant stands in one skin file.
 */
public abstract class SkinnedComponentIds extends ConfiguratorSkin {

	protected abstract AbstractService getService();

	/** The variant of the skin, appended to the frame name; none by default. */
	protected String getSkinVariant() {
		return "";
	}

	public String getFrameName() {
		// Config name PLFTCFG and variant _WIZARD give frame PLFTCFG_WIZARD and prefix
		// PLFTCFG_WIZARD.
		return getService().getConfigName() + getSkinVariant();
	}

	public String getPrefix() {
		return getFrameName() + ".";
	}

	public String getFileBase() {
		// The variant is left out, so every variant shares one file: PLFTCFG gives plftcfg.
		return getService().getConfigName().toLowerCase() + ".";
	}
}
