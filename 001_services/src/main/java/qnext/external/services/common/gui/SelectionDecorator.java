package qnext.external.services.common.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Rubber band of a view: a press that the handler's hitTest accepts starts the band, the drag
 * hands the band to the handler and the release ends it. The band is given in the coordinates of
 * the first component the decorator is installed on, and drawn over the component it is dragged
 * in.
 */
public class SelectionDecorator
{
    private final MouseDragHandler handler;
    private final MouseInputAdapter mouseListener = new BandListener();
    private JComponent target;
    private Component source;
    private Point anchor;
    private Rectangle band;

    public SelectionDecorator( MouseDragHandler handler )
    {
        this.handler = handler;
    }

    public void install( JComponent component )
    {
        // Only the first component installed sets the band's coordinate space; later ones just get
        // the listener.
        if( null == target )
        {
            target = component;
        }
        // One listener serves every component, so a press in any of them can start a band.
        component.addMouseListener( mouseListener );
        component.addMouseMotionListener( mouseListener );
    }

    public void uninstall( JComponent component )
    {
        // Uninstalling the first component leaves it as the coordinate space.
        component.removeMouseListener( mouseListener );
        component.removeMouseMotionListener( mouseListener );
    }

    /**
     * True while a band is drawn.
     */
    public boolean isDragActive()
    {
        return null != anchor;
    }

    /**
     * Draws the band over the component it is dragged in.
     */
    public void paint( Graphics g, JComponent component )
    {
        // Other components sharing the decorator draw nothing.
        if( null != band && component == source )
        {
            g.setColor( Color.GRAY );
            g.drawRect( band.x, band.y, band.width, band.height );
        }
    }

    private class BandListener extends MouseInputAdapter
    {
        public void mousePressed( MouseEvent e )
        {
            // The hit test gets the press in the first component's coordinates, whichever
            // component was pressed.
            Point p = SwingUtilities.convertPoint( e.getComponent(), e.getPoint(), target );
            if( SwingUtilities.isLeftMouseButton( e ) && handler.hitTest( p ) )
            {
                source = e.getComponent();
                // The anchor stays in the pressed component's own coordinates; the band is
                // converted only when handed on.
                anchor = e.getPoint();
                handler.handlePress( e );
            }
        }

        public void mouseDragged( MouseEvent e )
        {
            if( null != anchor )
            {
                // The band spans anchor and pointer in any direction: anchor (10,10) and pointer
                // (4,20) give x 4, y 10, width 6, height 10.
                band = new Rectangle( anchor );
                band.add( e.getPoint() );
                handler.handleDrag( e, target, SwingUtilities.convertRectangle( source, band, target ) );
                // Repaints the component dragged in, where paint draws the band.
                source.repaint();
            }
        }

        public void mouseReleased( MouseEvent e )
        {
            if( null != anchor )
            {
                // Cleared before handleEnd, so isDragActive is already false while the handler
                // runs.
                anchor = null;
                band = null;
                handler.handleEnd( e, true );
                source.repaint();
            }
        }
    }
}
