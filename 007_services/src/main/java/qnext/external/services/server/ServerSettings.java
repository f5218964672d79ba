package qnext.external.services.server;

import java.awt.Dimension;
import java.awt.Insets;
import java.net.MalformedURLException;
import java.net.URL;

import qnext.services.api.CommonAPI;

/**
 * Identity of one service feature: id, names, title, size and mode. Settings are read from system
 * properties named after the prefix.
 */
public abstract class ServerSettings
{
    /** Name variant: the short name. */
    public static final int NAME_SHORT = 5;
    /** Name variant: the title shown to users. */
    public static final int NAME_TITLE = 6;

    public abstract String getId();

    public abstract String getType();

    public abstract String getName();

    public abstract String getShortName();

    public abstract String getTitle();

    public abstract Insets getInsets();

    public abstract Dimension getPreferredSize();

    public abstract boolean isEnabled();

    protected abstract int getMode();

    /**
     * @param variant NAME_SHORT or NAME_TITLE; any other value gives getName().
     */
    public String getName(int variant)
    {
        switch (variant) {
            case NAME_SHORT:
                return getShortName();
            case NAME_TITLE:
                return getTitle();
            default:
                return getName();
        }
    }

    public String getPrefix()
    {
        // Properties below are named after the prefix, which is the id unless a subclass overrides
        // this.
        return getId();
    }

    public boolean isDebugMode()
    {
        // Reads the system property "<prefix>DebugMode"; unset, or any value but "true" (case
        // ignored), gives false.
        return Boolean.getBoolean(getPrefix() + "DebugMode");
    }

    /**
     * The help page of the feature, under the base URL of the setting "services.helpUrl".
     */
    public URL getUrl(CommonAPI api, int variant, int mode)
    {
        // The fallback applies only when the property is unset; the base must end with '/', as the
        // name is joined to it directly.
        String base = System.getProperty("services.helpUrl", "http://127.0.0.1/help/");
        try {
            // Only the base and getName() make the URL; api, variant and mode do not enter it.
            return new URL(base + getName() + ".html");
        }
        catch (MalformedURLException e) {
            // A bad base from the property surfaces as an unchecked error.
            throw new IllegalStateException("Invalid help URL: " + base, e);
        }
    }
}
