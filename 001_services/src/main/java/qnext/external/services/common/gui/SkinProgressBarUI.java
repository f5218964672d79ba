package qnext.external.services.common.gui;

import java.awt.Color;

import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicProgressBarUI;

/**
 * The progress bar is colored to match the application skin.
 *
 */
public class SkinProgressBarUI extends BasicProgressBarUI
{
    protected Color selectionForeground;
    protected Color selectionBackground;

    /**
     * Uses cells 4 pixels long with no spacing between them.
     */
    public SkinProgressBarUI()
    {
        this(4, 0);
    }

    public SkinProgressBarUI( int length, int spacing )
    {
        super();
        super.setCellLength(length);
        super.setCellSpacing(spacing);
        // Starts from the look-and-feel defaults, which may be null if the keys are not defined.
        selectionForeground = UIManager.getColor("ProgressBar.selectionForeground");
        selectionBackground = UIManager.getColor("ProgressBar.selectionBackground");
    }

    /**
     * Assign the color of the progress bar.
     *
     * @param color                   Sets the color of the progress bar.
     */
    public void setSelectionColor(Color color)
    {
        SkinProgressBarUI.this.setSelectionBackground(color);
        SkinProgressBarUI.this.setSelectionForeground(color);
    }

    /**
     * Allow the progress bar color to be set to something other than the system default or that of
     * the application skin.
     *
     * @param color                   The color of the progress bar.
     */
    public void setSelectionForeground(Color color)
    {
        selectionForeground = color;
    }

    /**
     * Allow the progress bar color to be set to something other than the system default, background of the
     * progress bar, or that of the application skin.
     *
     * @param color                   The color of the progress bar.
     */
    public void setSelectionBackground(Color color)
    {
        selectionBackground = color;
    }

    /**
     * BasicProgressBarUI reads these getters when it paints, so overriding them applies the custom
     * colors.
     */
    protected Color getSelectionBackground()
    {
        return selectionBackground;
    }

    protected Color getSelectionForeground()
    {
        return selectionForeground;
    }
}
