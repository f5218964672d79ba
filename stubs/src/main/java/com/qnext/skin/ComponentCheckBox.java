package com.qnext.skin;

import javax.swing.ImageIcon;

/**
 * Stand-in for the host client: a check box template: one image holding the states one above the other.
 */
public class ComponentCheckBox extends ComponentTemplate
{
    public ImageIcon getBaseImage()
    {
        return Skin.findImage("CheckBox.Base");
    }

    public int getBaseImageCount()
    {
        return 1;
    }
}
