package qnext.external.services.common;

import com.qnext.skin.Skin;

import java.awt.Dimension;

/**
 * Constants of the skin parts that every service shares (configuration dialog and panel
 * container).
 */
public class CommonExtension extends ExtensionConstants
{
	/**
	 * One fixed size, whatever the skin, window or size code.
	 */
	private static final Dimension SIZE = new Dimension(490, 360);

	private static CommonExtension instance;

	private CommonExtension()
	{
	}

	/**
	 * Created on first use under the class lock, so every caller shares one instance.
	 */
	public static synchronized ExtensionConstants getConstants()
	{
		if (null == instance) {
			instance = new CommonExtension();
		}
		return instance;
	}

	@Override
	public String getModuleId()
	{
		// This gives the base path "services/common" and icon names such as "common_config.png".
		return "common";
	}

	@Override
	public String getModuleTitle()
	{
		return "Common";
	}

	@Override
	public Dimension getDimension(Skin skin, int location, int size)
	{
		return SIZE;
	}
}
