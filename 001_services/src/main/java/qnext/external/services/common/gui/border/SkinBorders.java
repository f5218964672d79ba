/*
 * Static factories for the InsetLineBorder and EmptyBorder variants used with skinned components.
 * Every InsetLineBorder takes the line color of the look-and-feel's table focus cell border. That
 * color is read once when the class loads and stays null if that border is not a LineBorder. The
 * pair and default forms share one insets scheme, and the hide variants start from the default
 * border.
 */
package qnext.external.services.common.gui.border;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public final class SkinBorders
{
    private final static int   DEFAULT_INSET  = 5;
    private static Color       focusColor;

    /**
     * Runs once per class load, so changing the look-and-feel later does not change the color.
     */
    static
    {
        Border border = UIManager.getBorder( "Table.focusCellHighlightBorder" );

        if( border instanceof LineBorder )
        {
            focusColor = ((LineBorder)border).getLineColor();
        }
    }

    private SkinBorders()
    {
    }

    public static InsetLineBorder createInsetBorder(int top, int left, int bottom, int right)
    {
        return( new InsetLineBorder( focusColor, top, left, bottom, right ) );
    }

    /**
     * The horizontal value sets top and bottom and the vertical value sets left and right; (0, 5)
     * gives 0 above and below and 5 at each side.
     */
    public static InsetLineBorder createPairBorder(int horizontal, int vertical)
    {
        return( createInsetBorder( horizontal, vertical, horizontal, vertical ) );
    }

    public static InsetLineBorder createDefaultBorder()
    {
        // Gives a border with no top or bottom inset and 5 px at the left and right.
        return( createPairBorder( 0, DEFAULT_INSET ) );
    }

    public static InsetLineBorder createInsetsBorder( Insets insets )
    {
        return( createInsetBorder( insets.top, insets.left, insets.bottom, insets.right ) );
    }

    public static InsetLineBorder createUniformBorder( int px )
    {
        return( createInsetBorder( px, px, px, px ) );
    }

    /**
     * The default 0/5 border with the right edge not drawn; the other two hide variants work the
     * same way.
     */
    public static InsetLineBorder createHideRightBorder()
    {
        InsetLineBorder border = createDefaultBorder();

        border.setHideRight( true );

        return( border );
    }

    public static InsetLineBorder createHideBothBorder()
    {
        InsetLineBorder border = createDefaultBorder();

        border.setHideLeft( true );
        border.setHideRight( true );

        return( border );
    }

    public static InsetLineBorder createHideLeftBorder()
    {
        InsetLineBorder border = createDefaultBorder();

        border.setHideLeft( true  );

        return( border );
    }

    public static Border createEmptyBorder(int top, int left, int bottom, int right)
    {
        return( new EmptyBorder( top, left, bottom, right ) );
    }

    public static Border createEmptyPairBorder(int horizontal, int vertical)
    {
        return( createEmptyBorder( horizontal, vertical, horizontal, vertical ) );
    }

    public static Border createDefaultEmptyBorder()
    {
        // Same 0/5 layout as createDefaultBorder, but with no line.
        return( createEmptyBorder( 0, DEFAULT_INSET, 0, DEFAULT_INSET ) );
    }

    public static Border createEmptyUniformBorder(int px)
    {
        return( createEmptyBorder( px, px, px, px ) );
    }
}
