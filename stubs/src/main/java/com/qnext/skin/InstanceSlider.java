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

    @Override
    public void updateUI()
    {
        setUI(new SkinSliderUI(this));
    }
}
