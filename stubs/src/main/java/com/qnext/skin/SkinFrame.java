package com.qnext.skin;

import java.awt.*;
import javax.swing.JFrame;

/**
 * Stand-in for the host client: a skin window (a {@link SkinDialog} or a {@link SkinApplication}).
 */
public interface SkinFrame
{
    SkinWindow getSkinContentPane();

    void setTitle(String title);

    default Skin getSkin()
    {
        return getSkinContentPane().getSkin();
    }

    default Window getWindow()
    {
        return (Window) this;
    }

    /** The application frame of this window: itself, else its nearest owning frame. */
    default JFrame getFrame()
    {
        Window w = getWindow();
        while (w != null && !(w instanceof JFrame))
            w = w.getOwner();
        return (JFrame) w;
    }

    default void resizeComponents()
    {
        getSkinContentPane().resizeComponents();
    }

    default void addSkinFrameListener(SkinFrameAdapter listener)
    {
        getWindow().addComponentListener(listener.hider);
    }

    default void removeSkinFrameListener(SkinFrameAdapter listener)
    {
        getWindow().removeComponentListener(listener.hider);
    }
}
