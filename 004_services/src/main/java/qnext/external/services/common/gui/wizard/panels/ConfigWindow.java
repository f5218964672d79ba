package qnext.external.services.common.gui.wizard.panels;

import java.awt.Dimension;

import javax.swing.JFrame;

import com.qnext.skin.SkinFrame;

import qnext.external.services.common.gui.wizard.host.SkinWizard;
import qnext.external.services.common.gui.wizard.host.SkinWizardAdapter;
import qnext.services.api.SkinAPI;

/**
 * A configuration window of its own: a skinned wizard dialog hosting the panels of a
 * configuration wizard.
 */
public class ConfigWindow extends SkinWizardAdapter
{
	/** Size of the window when none is given */
	private static final Dimension DEFAULT_SIZE = new Dimension(490, 360);

	private final SkinWizard window;

	public ConfigWindow(SkinAPI api, JFrame parent, Dimension size, boolean modal, boolean resizable)
	{
		// The size is copied, so neither the caller's Dimension nor DEFAULT_SIZE is changed by the
		// window.
		this(new SkinWizard(api.getSkin(), parent, "", new Dimension(null == size ? DEFAULT_SIZE : size), modal, resizable));
	}

	private ConfigWindow(SkinWizard window)
	{
		super(window);
		this.window = window;
	}

	/** Readies the window for its wizard: finish and cancel only **/
	public void setup()
	{
		setButtonState(7);
	}

	/** Shows the window at the first panel of its wizard **/
	public void showWindow()
	{
		// Showing is done by a reset, so showing again returns to the first panel.
		resetWizard();
	}

	public void layoutWindow()
	{
		getFrame().resizeComponents();
	}

	public void setTitle(String title)
	{
		super.setTitle(title);
	}

	public void close()
	{
		closeWizard();
	}

	/** The frame of the window **/
	public SkinFrame getContent()
	{
		return getFrame();
	}
}
