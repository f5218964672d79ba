package qnext.external.services.lib.audio.applet.jlgui.skin;

import java.awt.Image;

/**
 * The volume thumb of a skin: dragged sideways, it fires its action on each move and on release.
 */
public class SkinVolumeSlider extends SkinButton
{
    public SkinVolumeSlider(Image normal, Image pressed, int eventMask)
    {
        // With no third face it looks the same when disabled. It is draggable only if eventMask
        // has the motion bit.
        super(normal, pressed, null, eventMask);
    }
}
