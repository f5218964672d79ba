package com.qnext.skin;

import javax.swing.JComponent;

/**
 * Stand-in for the host client: what every skinned widget answers. The widgets are Swing components;
 * their skin data lives in their {@link FrameComponent}.
 */
public interface InstanceQuery
{
    default FrameComponent getFrameComponent()
    {
        return FrameComponent.of((JComponent) this);
    }

    default ComponentBounds getComponentBounds()
    {
        return getFrameComponent().getBounds();
    }

    default ComponentTemplate getComponentTemplate()
    {
        return getFrameComponent().getTemplate();
    }

    default JComponent getBaseComponent()
    {
        return (JComponent) this;
    }
}
