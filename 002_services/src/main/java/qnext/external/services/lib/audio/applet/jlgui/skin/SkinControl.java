package qnext.external.services.lib.audio.applet.jlgui.skin;

/**
 * A control of the skin; implementations are components.
 */
public interface SkinControl
{
    /**
     * These match the Component signatures, so a component subclass meets them as is.
     */
    void setLocation(int x, int y);

    void setActionCommand(String command);
}
