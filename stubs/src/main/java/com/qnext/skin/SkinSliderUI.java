package com.qnext.skin;

import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * Stand-in for the host client: the skin's slider look (the basic one).
 */
public class SkinSliderUI extends BasicSliderUI
{
    public SkinSliderUI(JSlider slider)
    {
        super(slider);
    }
}
