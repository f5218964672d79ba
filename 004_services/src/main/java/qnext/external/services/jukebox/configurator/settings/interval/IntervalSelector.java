/*
 * Connects IntervalPanel controls to numeric and quality settings. initialize collects the combo
 * items' values into a sorted array and starts tracking the selected item. setScanInterval snaps a
 * requested interval to one of those items, and the radio buttons map to QualityLevel LOW or BEST.
 * initialize must run before setScanInterval, because comboBox is assigned only there.
 */
package qnext.external.services.jukebox.configurator.settings.interval;

import com.qnext.skin.FrameItem;
import com.qnext.skin.InstanceComboBox;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import qnext.external.services.common.gui.skin.SkinParent;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.common.media.QualityLevel;
import qnext.external.services.jukebox.configurator.settings2.SettingsElement;
import qnext.external.services.jukebox.configurator.settings.PreferenceKeys;

/**
 * Skin item editor for scan interval and qualit.
 */
public class IntervalSelector extends SettingsElement {

    private InstanceComboBox comboBox;

    private long[] sortedValues;

    /**
     * Holds whichever came last: the raw value passed to setScanInterval or the value of the combo
     * item the user selected.
     */
    private long currentValue;

    public IntervalSelector(SkinParent base) {
        super(base);
    }

    /**
     * Returns current value of the selector.
     */
    public long getCurrentValue() {
        return currentValue;
    }

    /**
     * Returns selected option
     */
    public List getSelectedOptions() {
        LinkedList result = new LinkedList();
        //TODO: Add proper way to do this..
        if (((IntervalPanel) skinComponent).getFirstRadio().isSelected()) {
            result.add(QualityLevel.LOW);

        } else {
            result.add(QualityLevel.BEST);
        }
        return result;
    }

    public void setOption(QualityLevel option) {
        IntervalPanel skin = ((IntervalPanel) skinComponent);
        // Levels other than LOW and BEST leave the radios unchanged, and a null option throws
        // NullPointerException.
        if (option.equals(QualityLevel.LOW)) {
            skin.getFirstRadio().setSelected(true);
        } else if (option.equals(QualityLevel.BEST)) {
            skin.getSecondRadio().setSelected(true);
        }
    }

    public void setStateFlag(boolean flag) {
        // Sends the state action "<enableQualityLowKey>=true" or "=false" to the skin for this
        // panel's element.
        skinApi.getSkin().performStateAction(skinComponent.getSkinElement(),
                PreferenceKeys.enableQualityLowKey + "=" + flag);
    }

    public void setScanInterval(long interval) {
        // The snapped value is the smallest combo value not below interval, clamped to the largest
        // one; see nearestValue.
        long selectedInterval = nearestValue(interval);

        // The combo selects items by int. A value beyond the int range, possible when nearestValue
        // returns its input unchanged, falls back to 14400000 ms, which is 4 hours.
        if (java.lang.Math.abs(selectedInterval) > 0x7fffffffL) {
            Debug.printMessage("Invalid scan interval: " + selectedInterval,
                    Debug.ErrorLevel.INFO, true);
            // default to 4h
            selectedInterval = 14400000;
        }

        comboBox.setFrameItemSelected((int) selectedInterval);
        // The requested value is stored, not the snapped one, until the user picks an item.
        setCurrentValue(interval);
    }

    public void setCurrentValue(long currentValue) {
        this.currentValue = currentValue;
    }

    public void initialize() {
        try {
            comboBox = ((IntervalPanel) skinComponent).getIntervalCombo();

            populateItems();
            // Any failure leaves initialized false, so isInitialized reports false.
            initialized = true;

        } catch (Exception e) {
            initialized = false;
            Debug.logException(e, Debug.ErrorLevel.WARNING);
        }
    }

    private void populateItems() {
        // after this we expect the: container is initialized, combo is
        // implemented by comboBox
        sortedValues = new long[comboBox.getItemCount()];

        for (int i = 0; i < comboBox.getItemCount(); ++i) {
            // Every combo item must be a FrameItem, or this cast throws ClassCastException.
            FrameItem item = (FrameItem) comboBox.getItemAt(i);
            sortedValues[i] = item.getValue();
        }
        // Sorting is required for the binarySearch in nearestValue.
        Arrays.sort(sortedValues);

        comboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ev) {
                // Only SELECTED events update the value; the DESELECTED event that accompanies a
                // change is ignored.
                if (ev.getStateChange() == ItemEvent.SELECTED) {
                    FrameItem item = (FrameItem) ev.getItem();
                    currentValue = item.getValue();
                }
            }
        });
    }

    private final long nearestValue(long value) {
        long result = value;
        if (null != sortedValues && sortedValues.length > 0) {
            // For values {3600000, 14400000, 86400000} and 10000000, binarySearch returns -2,
            // giving insertion index 1 and the result 14400000, the next larger item. For
            // 100000000 the insertion index is 3, clamped to 2, giving 86400000.
            int index = Arrays.binarySearch(sortedValues, value);
            if (index < 0) {
                index = -(index + 1);
            }
            // values above the largest item fall back to the largest item
            if (index >= sortedValues.length) {
                index = sortedValues.length - 1;
            }
            result = sortedValues[index];
        } else {
            Debug.printMessage("Combo box is not initialized properly!",
                    Debug.ErrorLevel.WARNING, true);
        }
        return result;
    }
}
