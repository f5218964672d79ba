package qnext.external.services.file.common.gui.queue;

import java.awt.Component;

import qnext.external.services.common.gui.skin.SkinControls;

/**
 * Enables the buttons of an explorer's button bar from its menu state. The ids are those of
 * LiveResourceKeys.LOCAL_BUTTON_IDS / REMOTE_BUTTON_IDS: views, filter, refresh, select all, new
 * folder, delete, rename and (local only) view.
 */
public final class ButtonBarController
{
	private final Component[] buttons;


	public ButtonBarController(SkinControls controls_, String[] buttonIds_)
	{
		// A slot stays null when the skin has no component for its id, and setEnabled skips it.
		buttons = new Component[buttonIds_.length];
		for (int i = 0; i < buttonIds_.length; ++i)
		{
			Object control = controls_.findControl(buttonIds_[i]);
			if (control instanceof Component)
				buttons[i] = (Component)control;
		}
	}


	public void update(MenuState state_)
	{
		boolean active = false == state_.isParked;
		boolean hasSelection = state_.selectedCount > 0;

		setEnabled(0, active);
		setEnabled(1, active);
		setEnabled(2, active);
		// Indexes follow the id order of the class comment: select all needs items, rename exactly
		// one selected item, and view a selected file.
		setEnabled(3, active && state_.allCount > 0);
		setEnabled(4, active && state_.isCreateEnabled);
		setEnabled(5, active && hasSelection && state_.isWriteEnabled);
		setEnabled(6, active && state_.selectedCount == 1 && state_.isWriteEnabled);
		setEnabled(7, active && state_.isFileSelected);
	}


	private void setEnabled(int index_, boolean enabled_)
	{
		// With fewer ids than eight, the buttons that are missing are left alone.
		if (index_ < buttons.length && null != buttons[index_])
			buttons[index_].setEnabled(enabled_);
	}
}
