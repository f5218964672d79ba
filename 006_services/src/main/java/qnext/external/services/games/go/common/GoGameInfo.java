/*
 * Supplies the Go service's fixed identity to the menu framework: its service code, name, resource
 * path, title, display name, preferred window size and menu flags. One instance is created lazily
 * and handed out through a synchronized accessor, so concurrent first callers still share the same
 * object.
 */
package qnext.external.services.games.go.common;

import java.awt.Dimension;

import qnext.external.services.ui.MenuContext;
import qnext.external.services.games.go.Log;

final public class GoGameInfo extends MenuContext
{
    private static GoGameInfo instance = null;

    private GoGameInfo()
    {
    }

    public static synchronized GoGameInfo getInstance()
    {
        if ( null == instance )
        {
            instance = new GoGameInfo();
        }
        return instance;
    }


    @Override
    public String getServiceCode()
    {
        return "PLGO";
    }

    @Override
    public String getServiceName()
    {
        return "go";
    }

    @Override
    public String getResourcePath()
    {
        return  "games/go";
    }

    @Override
    protected String getTitle()
    {
        return "Go";
    }

    @Override
    public String getDisplayName()
    {
        return "Go";
    }

    @Override
    public Dimension getPreferredSize()
    {
        return new Dimension( 400, 220 );
    }

    @Override
    protected int getMenuFlags()
    {
        // menu flag bits
        int result = 20;

        // Bit 1 is added only when the AllowMainService log setting is true; otherwise the base
        // flags of 20 are returned unchanged.
        if ( true == Log.getBoolean( "AllowMainService", false ) )
        {
            result |= 1;
        }
        return result;
    }
}
