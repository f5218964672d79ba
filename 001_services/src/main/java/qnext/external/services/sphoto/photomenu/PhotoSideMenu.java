package qnext.external.services.sphoto.photomenu;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.sphoto.cell.PhotoView;

/**
 * The side menu of a photo view: its panel and the combo boxes that act on the view, usable
 * while the view has the focus.
 */
public class PhotoSideMenu implements Destroyable
{
	private PhotoView view;
	private JComponent panel;
	private JComboBox comboBox;
	private JComboBox modeCombo;
	private Component modePanel;
	private Object formatter;

	public PhotoSideMenu(PhotoView view, JComponent panel)
	{
		this.view = view;
		this.panel = panel;
	}

	public void setComboBox(JComboBox comboBox)
	{
		this.comboBox = comboBox;
	}

	public void setModeCombo(JComboBox modeCombo)
	{
		this.modeCombo = modeCombo;
	}

	public void setModePanel(Component modePanel)
	{
		this.modePanel = modePanel;
	}

	/**
	 * What formats the values the menu shows.
	 */
	public void setFormatter(Object formatter)
	{
		this.formatter = formatter;
	}

	/**
	 * The menu's controls act on the view only while it has the focus.
	 */
	public void setFocused(boolean focused)
	{
		// Only the controls that were set are switched; any left null are skipped.
		if(null != comboBox)
		{
			comboBox.setEnabled(focused);
		}
		if(null != modeCombo)
		{
			modeCombo.setEnabled(focused);
		}
		if(null != modePanel)
		{
			modePanel.setEnabled(focused);
		}
		if(null != panel)
		{
			// In Swing, disabling a container does not disable its children, so each control is
			// switched on its own.
			panel.setEnabled(focused);
		}
	}

	public void destroy()
	{
		// After destroy every field is null, so setFocused does nothing.
		view = null;
		panel = null;
		comboBox = null;
		modeCombo = null;
		modePanel = null;
		formatter = null;
	}
}
