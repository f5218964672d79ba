/*
 * Skinned, focusable, opaque panel placed as a scroll pane's view: its background comes from the
 * skin's scroll pane template, exactly one axis follows the viewport size depending on the
 * height-tracking flag, and scrolling moves by a whole visible page or a fixed 30-pixel step.
 */
package qnext.external.services.sphoto.cell;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import qnext.external.services.common.gui.SkinnedPanel;
import qnext.external.services.common.gui.skin.SkinComponent;

public class ThumbnailPanel extends SkinnedPanel implements Scrollable
{
    /** colors */
    private Color background;
    
    /** settings */
    private boolean tracksHeight;
    
    /** viewport scroll speed */
    private int scrollIncrement = 30;
    
    ////
    //// constructor
    ////
    
    public ThumbnailPanel( SkinComponent skinComponent )
    {
    	super( skinComponent );
        
        /* load skin items */
        background = skinComponent.getSkinApi().getUtility().getSkin().findTemplate( "Default.ScrollPane" ).getAttributes().getBackground();
        
        // Defaults to following the viewport width, so content taller than the viewport scrolls
        // vertically.
        tracksHeight = false;
        
        // Called after background is read, since it applies that color.
        initStyle();
    }

    private void initStyle()
    {
        setFocusable( true );
    
        setOpaque( true );
        
        setBackground( background );

        getFrameComponent().setTag( "ThumbnailPanelCustomTag" );

        setAutoscrolls( true );
    }

    ////
    //// Public accessors
    ////

    public void setTracksHeight( boolean b )
    {
        tracksHeight = b;
    }

    ////
    //// Scrollable support
    ////

    public boolean getScrollableTracksViewportHeight()
    {
        return tracksHeight;
    }

    public boolean getScrollableTracksViewportWidth()
    {
        return !tracksHeight;
    }

    public Dimension getPreferredScrollableViewportSize()
    {
        return getPreferredSize();
    }

    /** @return how much wide and height scrolling will occur */
    public int getScrollableBlockIncrement( Rectangle visibleRect, int orientation, int direction )
    {
        // Example: a 400 by 300 visible area scrolls 400 horizontally and 300 vertically per
        // block; direction is not used.
        if ( SwingConstants.HORIZONTAL == orientation )
        {
            return visibleRect.width;
        }
        return visibleRect.height;
    }
    
    /** @return return how fast the scrolling actually occurs */
    public int getScrollableUnitIncrement( Rectangle visibleRect, int orientation, int direction )
    {
        // The same step applies for every orientation and direction.
        return scrollIncrement;
    }
}
