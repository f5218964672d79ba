package com.qnext.skin;

import java.awt.*;
import javax.swing.*;

/**
 * Stand-in for the host client: a skin dialog, a plain Swing JDialog whose content pane is a
 * {@link SkinWindow} holding the frame's layout.
 */
public class SkinDialog extends JDialog implements SkinFrame
{
    private SkinWindow pane;
    private int windowState = 1;

    public SkinDialog()
    {
        this((Frame) null);
    }

    public SkinDialog(Frame owner)
    {
        this(new Skin(), null, owner, null, false);
    }

    public SkinDialog(Skin skin, ApplicationCallback callback, Frame owner, String frameId, boolean modal)
    {
        super(owner, modal);
        pane = new SkinWindow(skin, frameId, callback);
        setContentPane(pane);
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setTitle(skin.findStringTableEntry(pane.attribute("title").isEmpty() ? frameId == null ? "" : frameId
            : pane.attribute("title")));
        setSize(pane.attribute("width").isEmpty() ? 400 : Integer.parseInt(pane.attribute("width")),
            pane.attribute("height").isEmpty() ? 300 : Integer.parseInt(pane.attribute("height")));
        setLocationRelativeTo(owner);
    }

    public SkinWindow getSkinContentPane()
    {
        return pane;
    }

    public int getWindowState()
    {
        return windowState;
    }

    /** Records the state (2 maximized, 3 restored); the dialog places itself. */
    public void setWindowState(int state)
    {
        windowState = state;
    }

    public void destroy()
    {
        dispose();
    }
}
