package com.qnext.skin;

import java.awt.Frame;
import javax.swing.*;

/**
 * Stand-in for the host client: a skin application window, a plain Swing JFrame whose content pane is
 * a {@link SkinWindow} holding the frame's layout.
 */
public class SkinApplication extends JFrame implements SkinFrame
{
    private SkinWindow pane = new SkinWindow(new Skin(), null, null);

    public SkinApplication()
    {
        setContentPane(pane);
        setSize(600, 400);
    }

    /** Lays the window out from the skin frame of the given id. */
    public void initializeSkin(Skin skin, ApplicationCallback callback, String frameId, boolean sizeable, boolean visible)
    {
        pane = new SkinWindow(skin, frameId, callback);
        setContentPane(pane);
        setResizable(sizeable);
        setTitle(skin.findStringTableEntry(pane.attribute("title").isEmpty() ? frameId : pane.attribute("title")));
        if (!pane.attribute("width").isEmpty())
            setSize(Integer.parseInt(pane.attribute("width")), Integer.parseInt(pane.attribute("height")));
    }

    public SkinWindow getSkinContentPane()
    {
        return pane;
    }

    /** 1 minimized, 2 maximized, others normal. */
    public int getWindowState()
    {
        int s = getExtendedState();
        return (s & Frame.ICONIFIED) != 0 ? 1 : (s & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH ? 2 : 3;
    }

    public void setWindowState(int state)
    {
        setExtendedState(state == 1 ? Frame.ICONIFIED : state == 2 ? Frame.MAXIMIZED_BOTH : Frame.NORMAL);
    }
}
