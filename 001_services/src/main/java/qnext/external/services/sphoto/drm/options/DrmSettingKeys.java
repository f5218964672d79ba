/*
 * Holds, as one lazily created instance, the skin component keys for the DRM options section. Each
 * key is the inherited prefix followed by a fixed suffix. DrmOptionsPanel looks up its components
 * by these keys, and DrmSelectionHandler takes its frame name from here.
 */
package qnext.external.services.sphoto.drm.options;

import qnext.external.services.common.ServiceConstant;
import qnext.external.services.common.gui.panel.settings.SettingKeys;
import qnext.external.services.sphoto.core.PhotoConstants;

public class DrmSettingKeys extends SettingKeys {
	/**
	 * getPrefix() runs in field initializers, so it is evaluated when the object is built. With
	 * the singleton below, that happens once.
	 */
	public final String qualitySliderKey = 
		getPrefix() + "Slider.Quality";
	public final String selectedQualityLabelKey = 
		getPrefix() + "Label.SelectedQuality";
	public final String selectedQualityDisabledKey = 
		getPrefix() + "Label.SelectedQuality.Disabled";
	public final String watermarkTextKey = 
		getPrefix() + "TextField.WaterMark";
	public final String watermarkCheckBoxKey = 
		getPrefix() + "CheckBox.WaterMark";
	public final String okButtonKey = 
		getPrefix() + "Button.OK";
	
	@Override
	protected ServiceConstant getServiceConstant() { 
		return PhotoConstants.getInstance(); 
	}

	private DrmSettingKeys() { }

	static private DrmSettingKeys instance = null;
	/**
	 * The method is synchronized, so two threads making the first call together still share one
	 * instance.
	 */
	synchronized static public DrmSettingKeys getInstance() {
		if (null == instance)
			instance = new DrmSettingKeys();
		return instance;
	}

	@Override
	protected String getSectionName() {
		return "DRM";
	}

}
