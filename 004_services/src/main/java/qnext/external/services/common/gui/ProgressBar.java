package qnext.external.services.common.gui;

import java.awt.Color;

import javax.swing.JProgressBar;

import qnext.services.api.SkinAPI;

/**
 * Progress bar drawn in the skin's colors: the bar in the progress color, its text in the text
 * color.
 */
public class ProgressBar extends JProgressBar
{
	/**
	 * @param skinApi Skin of the service; the colors are set by the caller
	 */
	public ProgressBar(SkinAPI skinApi)
	{
		// The bar runs from 0 to 100, so callers set the value as a percentage.
		super(0, 100);
	}

	/** Color of the filled part of the bar **/
	public void setProgressColor(Color color)
	{
		setForeground(color);
	}

	/** Color of the bar's text **/
	public void setTextColor(Color color)
	{
		putClientProperty("ProgressBar.selectionForeground", color);
		// Setting a client property does not redraw the bar, so it is repainted to show the new
		// text color.
		repaint();
	}
}
