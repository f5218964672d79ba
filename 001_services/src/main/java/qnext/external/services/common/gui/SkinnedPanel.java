/*
 * Skin-framed panel that paints its installed Swing UI on top of the skin painting and keeps the
 * first UI it gets. The short constructor takes the component's skin frame and the skin's
 * "Default.Static" template, with a new FramePanel and zero insets. Any object can be attached as
 * user data.
 */
package qnext.external.services.common.gui;

import com.qnext.skin.ComponentTemplate;
import com.qnext.skin.FramePanel;
import com.qnext.skin.InstancePanel;
import com.qnext.skin.SkinFrame;

import java.awt.Graphics;
import java.awt.Insets;

import qnext.external.services.common.gui.skin.SkinComponent;

public class SkinnedPanel extends InstancePanel
{
    private Object  userData;

    public SkinnedPanel( SkinComponent component )
    {
        this( component.getSkinFrame(),
            component.getSkinApi().getUtility().getSkin().findTemplate("Default.Static" ),
            new FramePanel(),
            new Insets( 0, 0, 0, 0 ) );
    }

    public SkinnedPanel( SkinFrame parent, ComponentTemplate template, FramePanel toObserve, Insets frameInsets )
    {
        super( parent, template, toObserve, frameInsets );
    }

    protected void paintComponent( Graphics g )
    {
        super.paintComponent( g );

        // The UI paints after the skin base, so its drawing lands on top.
        if( null != ui )
        {
            ui.paint( g, this );
        }
    }

    public void updateUI()
    {
        // Swing UI updates leave an installed UI in place.
        if( null == getUI() )
        {
            super.updateUI();
        }
    }

    public Object getUserData()
    {
        return( userData );
    }

    public void setUserData( Object userData )
    {
        this.userData = userData;
    }
}
