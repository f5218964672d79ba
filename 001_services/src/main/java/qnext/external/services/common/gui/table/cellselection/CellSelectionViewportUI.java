package qnext.external.services.common.gui.table.cellselection;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicViewportUI;

import qnext.external.services.common.gui.SelectionDecorator;

/**
 * Viewport UI that lets the rubber band of a view start in the viewport, around the view, and
 * draws it there.
 */
public class CellSelectionViewportUI extends BasicViewportUI
{
    private final SelectionDecorator decorator;

    public CellSelectionViewportUI( SelectionDecorator decorator )
    {
        this.decorator = decorator;
    }

    public void installUI( JComponent component )
    {
        // The decorator is installed after the base UI and removed before it, so it always works
        // on a set-up viewport.
        super.installUI( component );
        decorator.install( component );
    }

    public void uninstallUI( JComponent component )
    {
        decorator.uninstall( component );
        super.uninstallUI( component );
    }

    public void paint( Graphics g, JComponent component )
    {
        super.paint( g, component );
        // The decorator paints after the base UI, so the rubber band is drawn over the viewport's
        // background.
        decorator.paint( g, component );
    }
}
