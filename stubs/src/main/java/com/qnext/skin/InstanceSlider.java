package com.qnext.skin;

import java.awt.Insets;
import javax.swing.*;

/**
 * Stand-in for the host client: a skinned slider, a plain Swing JSlider.
 */
public class InstanceSlider extends JSlider implements InstanceQuery
{
    public InstanceSlider()
    {
    }

    /** A widget of the given template and frame component; the owner is a Skin or a SkinFrame. */
    public InstanceSlider(Object owner, ComponentTemplate template, FrameComponent frame, Insets insets)
    {
        FrameComponent.bind(this, template, frame);
    }

    /** The host's slider has no null tooltip: an unset one reads back as empty. */
    @Override
    public String getToolTipText()
    {
        String tip = super.getToolTipText();
        return null == tip ? "" : tip;
    }

    @Override
    public void updateUI()
    {
        setUI(new SkinSliderUI(this));
    }
}
