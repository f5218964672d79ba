package qnext.external.services.common.gui;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.JProgressBar;

import qnext.external.services.common.gui.skin.SkinDefaults;
import qnext.services.api.SkinAPI;

/**
 * Provide a progress bar look and feel that mimics the look and feel of the application skin, including the progress
 * bar color selection. 
 *
 */
public class SkinProgressBar extends JProgressBar
{
	/**
	 * These insets are captured from the border state during construction, before the skin border
	 * is set, and getInsets always returns this object.
	 */
	protected Insets insets = super.getInsets();
	protected SkinAPI skinApi = null;


    public SkinProgressBar(SkinAPI skins)
    {
        super();
        skinApi = skins;
        setUI(new SkinProgressBarUI());

        setBorder(SkinDefaults.getBorder(skins.getSkin()));
        setForeground(SkinDefaults.getForeground(skins.getSkin()));
    }
    
    // Keeps the progress bar UI a SkinProgressBarUI once it has been installed.
    public void updateUI()
    {
    	if (!(getUI() instanceof SkinProgressBarUI))
    	{
    		super.updateUI();
    	}
    }

    public Insets getInsets()
	{
		return insets;
	}

	/**
	 * Set the size of the border around the progress bar to other than the default size.
	 *
	 * @param insets                  The size of the top, bottom, left and right borders.
	 */
	public void setInsets(Insets insets)
	{
		this.insets = insets;
	}

    /**
     * This cast assumes the installed UI is still a SkinProgressBarUI.
     */
    public void setSelectionColor(Color color)
    {
        ((SkinProgressBarUI)getUI()).setSelectionColor(color);
    }
}
