/*
 * Skin-backed content panel for the interval dialog. initResources finds the interval combo box,
 * the OK button and two quality radio buttons in the PropertiesSkin layout, and reads the title
 * text. The getters expose these controls to IntervalDialog and IntervalSelector. The panel always
 * reports itself as modal.
 */
package qnext.external.services.jukebox.configurator.settings.interval;

import com.qnext.skin.InstanceButton;
import com.qnext.skin.InstanceComboBox;
import com.qnext.skin.InstanceRadioButton;

import javax.swing.ButtonGroup;

import qnext.external.services.common.gui.skin.SkinBase;
import qnext.external.services.common.gui.skin.SkinParent;
import qnext.external.services.common.gui.skin.SkinKeys;
import qnext.external.services.jukebox.common.ui.locale.SkinLocale;
import qnext.external.services.jukebox.configurator.settings.PropertiesSkin;

public class IntervalPanel extends SkinParent {

    private InstanceButton okButton;

    private String title;

    private InstanceComboBox intervalCombo;

    private InstanceRadioButton firstRadio;

    private InstanceRadioButton secondRadio;

    public IntervalPanel() {
        super();
    }

    @Override
    protected void initResources() {
        super.initResources();
        PropertiesSkin skin = PropertiesSkin.getInstance();

        // Each cast assumes the skin declares the item with this control type; a different type
        // throws ClassCastException.
        intervalCombo = (InstanceComboBox) findInstance(skin.mediaScanIntervalBox);
        title = SkinKeys.getString(getSkinApi(), SkinLocale.propLabelLargeId);
        okButton = (InstanceButton) findInstance(skin.okButtonKey);
        firstRadio = (InstanceRadioButton) findInstance(skin.qualityLowRadio);
        secondRadio = (InstanceRadioButton)findInstance(skin.qualityBestRadio);
        // Grouping makes the two radios mutually exclusive. getSelectedOptions relies on this to
        // derive the quality from the first radio alone.
        ButtonGroup group = new ButtonGroup();
		group.add(firstRadio);
        group.add(secondRadio);
    }

    @Override
    protected SkinBase getSkinBase() {
        return PropertiesSkin.getInstance();
    }

    @Override
    public boolean isModal() {
        return true;
    }

    public InstanceButton getOkButton() {
        return okButton;
    }

    public String getTitle() {
        return title;
    }

    public InstanceRadioButton getSecondRadio() {
        return secondRadio;
    }

    public InstanceRadioButton getFirstRadio() {
        return firstRadio;
    }

    public InstanceComboBox getIntervalCombo() {
        return intervalCombo;
    }
}
