/*
 * A skinned dialog panel for photo DRM options. initComponents first runs the inherited setup,
 * then finds its slider, label, check box, text field and OK button by the keys in DrmSettingKeys.
 * It also wires the quality slider so that each position shows one entry of QUALITY_LABELS.
 * Boolean options are kept as "true"/"false" strings in the inherited property store, and
 * DrmSelectionHandler flips them by key. The component getters and getTitle return null until
 * initComponents has run.
 */
package qnext.external.services.sphoto.drm.options;

import com.qnext.skin.InstanceButton;
import com.qnext.skin.InstanceCheckBox;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstanceSlider;
import com.qnext.skin.InstanceTextField;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import qnext.external.services.common.gui.skin.MenuItemSkin;
import qnext.external.services.common.gui.skin.SkinOptionsPanel;
import qnext.external.services.sphoto.client.gui.skin.SkinLocalePhoto;

public class DrmOptionsPanel extends SkinOptionsPanel {
	/**
	 * Labels for the selectable image resolution qualities.
	 */
	private static final String[] QUALITY_LABELS = {
		"(640 x 480)", "(800 x 600)", "(1024 x 768)", 
		"(1280 x 1024)", "(1600 x 1200)", "(no limit)"};
	
	/**
	 * Keys that are used in the property bag.
	 */
	public static final String WATERMARK_ENABLED_KEY = "WatermarkEnabled";
	public static final String DRM_ENABLED_KEY = "DRMEnabled";
	public static final String ORIGINAL_DOWNLOAD_FORBIDDEN_KEY = "OriginalDownloadForbidden";
	
	
	/**
	 * Slider for selecting image resolution quality. 
	 */
	private InstanceSlider qualitySlider = null;
	
	/**
	 * Text field for the water mark text.
	 */
	private InstanceTextField watermarkText;
	/**
	 * <code>true</code> if a water mark is applied, <code>false</code> otherwise.
	 */
	private InstanceCheckBox watermarkCheckBox;
	
	private InstanceButton okButton;

	private String title;


	public InstanceSlider getQualitySlider() {
		return qualitySlider;
	}

	public InstanceTextField getWatermarkText() {
		return watermarkText;
	}

	public InstanceButton getOkButton() {
		return okButton;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Boolean.valueOf gives false for a missing (null) property or any text other than "true" in
	 * any letter case, so an unset key reads as disabled.
	 */
	public boolean isOptionEnabled(String key) {
		return Boolean.valueOf(getProperty(key));
	}

	/**
	 * The flag is stored as the text "true" or "false", and the result is whatever setProperty
	 * reports.
	 */
	public boolean setOption(String key, boolean value) {
		return setProperty(key, String.valueOf(value));
	}

	/**
	 * This is a read followed by a write, so a key that was never set becomes "true" on its first
	 * toggle.
	 */
	public void toggleOption(String key) {
		setOption(key, !isOptionEnabled(key));
	}

	@Override
	protected MenuItemSkin getSkinKeys() { return DrmSettingKeys.getInstance(); }

	public InstanceCheckBox getWatermarkCheckBox() {
		return watermarkCheckBox;
	}

	@Override
	protected void initComponents() {
		super.initComponents();

		final DrmSettingKeys keys = DrmSettingKeys.getInstance();
		// Each lookup is cast to the type this panel expects, so a skin that defines another
		// component type under one of these keys makes the cast fail here.
		qualitySlider = (InstanceSlider) findComponent(keys.qualitySliderKey);
		final InstanceLabel selectedQualityLabel = (InstanceLabel) findComponent(keys.selectedQualityLabelKey);
		watermarkCheckBox = (InstanceCheckBox) findComponent(keys.watermarkCheckBoxKey);
		watermarkText = (InstanceTextField) findComponent(keys.watermarkTextKey);
		okButton = (InstanceButton) findComponent(keys.okButtonKey);
		
		title = SkinLocalePhoto.getString(getSkinApi(), SkinLocalePhoto.drmTitle);
		
		final ChangeListener listener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// The slider value is used directly as the array index. With six labels, value 0
				// shows "(640 x 480)" and value 5 shows "(no limit)".
				String qualityLabel = QUALITY_LABELS[qualitySlider.getValue()];
				selectedQualityLabel.setText(qualityLabel);
			}
		};	
		// Six labels give a maximum of 5, which keeps every slider value inside the array's last
		// index.
		int qualityLabelNumber = QUALITY_LABELS.length - 1;
		qualitySlider.setMaximum(qualityLabelNumber);
		qualitySlider.addChangeListener(listener);
		// Calling the listener once by hand fills the label for the slider's starting value before
		// any user change; the listener never reads its event, so null is accepted.
		listener.stateChanged(null);
	}
	
	@Override
	public boolean isDialog() {
		return true;
	}	
}
