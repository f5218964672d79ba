package qnext.external.services.common.gui.skin;

import com.qnext.skin.InstanceSlider;
import com.qnext.skin.SkinSliderUI;

/**
 * Slider look that takes the place of the skin's own slider UI on a skinned slider; a click on
 * the track moves the knob straight to the clicked value.
 */
public class SkinSliderUIWrapper extends SkinSliderUI
{
	/**
	 * @param skinUI the skin's slider UI that this one replaces on the slider
	 */
	public SkinSliderUIWrapper(InstanceSlider slider, SkinSliderUI skinUI)
	{
		super(slider);
	}

	protected void scrollDueToClickInTrack(int direction)
	{
		// The mouse position is null when the pointer is outside the slider; the default stepwise
		// scroll is used then.
		java.awt.Point p = slider.getMousePosition();
		if (null == p)
		{
			super.scrollDueToClickInTrack(direction);
			return;
		}
		// A horizontal slider takes the value from x, a vertical one from y.
		slider.setValue(slider.getOrientation() == javax.swing.JSlider.HORIZONTAL
			? valueForXPosition(p.x) : valueForYPosition(p.y));
	}
}
