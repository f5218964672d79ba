package qnext.external.services.common.gui.skin;

import qnext.external.services.common.config.ConfigData;

/**
 * The configuration that a zone's configuration pages edit. The service keeps a copy made with
 * clone before the edits, to tell what changed.
 */
public abstract class ZoneConfig extends ConfigData implements GuiConfiguration
{
	/**
	 * A copy that later edits of this configuration do not change.
	 */
	@Override
	public abstract Object clone();
}
