/*
 * Line border whose reported insets are set separately from its line thickness, and whose left and
 * right edges can each be left undrawn. paintBorder draws one box per unit of thickness, each one
 * pixel further in. drawBox draws the top and bottom in full and the sides without their corner
 * pixels. With the one-argument LineBorder constructor the thickness is 1, so one box is drawn.
 */
package qnext.external.services.common.gui.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.LineBorder;

public class InsetLineBorder extends LineBorder
{
    private Insets insets;
    private boolean hideLeft;
    private boolean hideRight;

    public InsetLineBorder( Color color, int n )
    {
        this( color, n, n, n, n );
    }

    public InsetLineBorder( Color color, int top, int left, int bottom, int right )
    {
        super( color );
        insets = new Insets( top, left, bottom, right );
    }

    public Insets getBorderInsets(Component c)
    {
        // Returns the stored Insets object itself; the two-argument form copies the values into
        // the caller's object.
        return( insets );
    }

    public Insets getBorderInsets(Component c, Insets i)
    {
        i.top    = insets.top;
        i.left   = insets.left;
        i.bottom = insets.bottom;
        i.right  = insets.right;
        return( i );
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        Color old = g.getColor();
        g.setColor( lineColor );

        for (int i = 0; i < thickness; i++)
        {
            // A box from x with width-1 covers every column: for width 10 at i=0 it spans x to
            // x+9, and the next box spans x+1 to x+8.
            drawBox( g, x + i, y + i, width - i - i - 1, height - i - i - 1 );
        }

        g.setColor( old );
    }

    private void drawBox( Graphics g, int x, int y, int width, int height )
    {
        g.drawLine( x, y, x + width, y );

        if( false == hideRight )
        {
            // Runs from y+1 to y+height-1 because the top and bottom lines already draw the corner
            // pixels.
            g.drawLine( x + width, y + 1, x + width, y + height - 1 );
        }

        g.drawLine( x + width, y + height, x, y + height );

        if( false == hideLeft )
        {
            g.drawLine( x, y + height - 1, x, y + 1 );
        }
    }

    public boolean isHideLeft()
    {
        return hideLeft;
    }

    public void setHideLeft(boolean hideLeft)
    {
        this.hideLeft = hideLeft;
    }

    public boolean isHideRight()
    {
        return hideRight;
    }

    public void setHideRight(boolean hideRight)
    {
        this.hideRight = hideRight;
    }
}
