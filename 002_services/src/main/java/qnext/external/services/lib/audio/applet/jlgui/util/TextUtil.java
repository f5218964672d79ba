package qnext.external.services.lib.audio.applet.jlgui.util;

/**
 * Text helpers of the player.
 */
public class TextUtil
{
    /**
     * Pads the text on the left with the character up to the width: ("5", '0', 2) gives "05".
     */
    public static String padLeft(String s, char pad, int width)
    {
        StringBuffer b = new StringBuffer(width);
        // Text at or over the width is returned unchanged, never cut. A negative width throws at
        // the buffer.
        for (int i = s.length(); i < width; i++)
            b.append(pad);
        return b.append(s).toString();
    }
}
