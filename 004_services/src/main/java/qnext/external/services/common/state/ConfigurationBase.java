package qnext.external.services.common.state;

import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.lib.external.util.xml.Dumpable;

/**
 * Base of the settings objects kept as XML; copies are made by clone.
 */
public abstract class ConfigurationBase implements Dumpable, Cloneable, GuiConfiguration
{
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Object.clone is shallow, so referenced objects are shared between the original and the
		// copy.
		return super.clone();
	}
}
