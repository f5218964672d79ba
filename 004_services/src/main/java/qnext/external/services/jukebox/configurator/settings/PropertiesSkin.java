/*
 * Lazily created singleton that names the properties skin and the keys of its scan interval combo
 * box, OK button and quality radio buttons, each built on the inherited key prefix.
 */
package qnext.external.services.jukebox.configurator.settings;

import qnext.external.services.common.ExtensionConstants;
import qnext.external.services.common.gui.wizard.panel.ConfigTreeNames;
import qnext.external.services.jukebox.common.JukeboxModule;

public class PropertiesSkin extends ConfigTreeNames
{
	public final String	mediaScanIntervalBox = getKeyPrefix()+"ComboBox.MediaScanInterval";
	public final String	okButtonKey = getKeyPrefix()+"Button.OK";
	
	public final String	qualityLowRadio = getKeyPrefix()+"RadioButton.Quality.Low";
	public final String	qualityBestRadio = getKeyPrefix()+"RadioButton.Quality.Best";

	
	private static PropertiesSkin instance;

	private PropertiesSkin ()
	{
	}
	/**
	 * Synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized PropertiesSkin getInstance()
	{
		if ( null == instance)
		{
			instance = new PropertiesSkin();
		}

		return instance;
	}

	@Override
	protected ExtensionConstants getSkinProvider() {
		return JukeboxModule.getInstance();
	}

	@Override
	protected String getSkinName() {
		return "Properties";
	}


}
