/*
 * Describes the group text chat feature to the server settings framework as a lazily created
 * singleton whose getters return fixed constants: identifiers, a title, layout insets and size, an
 * always-enabled flag and a fixed mode value.
 */
package qnext.external.services.gtc;

import java.awt.Dimension;
import java.awt.Insets;

import qnext.external.services.server.ServerSettings;

public final class GtcFeature
    extends ServerSettings
{
    private static final Dimension PREFERRED_SIZE = new Dimension(300, 80);
    /**
     * Insets arguments are top, left, bottom, right, giving 70, 0, 100 and 100; the same shared
     * object is returned on every call.
     */
    private static final Insets INSETS = new Insets(70, 0, 100, 100);
    private static GtcFeature instance;

    private GtcFeature()
    {
    }

    /**
     * Singleton instance.
     * @return the shared instance.
     */
    public static synchronized ServerSettings getInstance()
    {
        // The method is synchronized on the class, so concurrent first calls still create only one
        // instance.
        if (null == instance) {
            instance = new GtcFeature();
        }
        return instance;
    }

    @Override
    public final String getId()
    {
        return "PLCHT";
    }

    @Override
    public String getType()
    {
        return "native";
    }

    @Override
    public String getName()
    {
        return "gtc";
    }

    @Override
    public String getShortName()
    {
        return "Gtc";
    }

    @Override
    public String getTitle()
    {
        return "Group Text Chat";
    }

    @Override
    public Insets getInsets()
    {
        return INSETS;
    }

    @Override
    public Dimension getPreferredSize()
    {
        return PREFERRED_SIZE;
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }

    @Override
    protected int getMode()
    {
        return 2;
    }
}
