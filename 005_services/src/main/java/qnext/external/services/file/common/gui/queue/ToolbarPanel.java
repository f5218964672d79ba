package qnext.external.services.file.common.gui.queue;

import java.awt.Component;

import qnext.external.services.common.gui.skin.SkinControls;

/**
 * Buttons of the queue view, found in the skin by the ids given (in the order of
 * LiveResourceKeys.QUEUE_BUTTON_IDS: lower, higher, select all, start, start all, pause, pause
 * all, delete, delete all); updateState enables them from the queue and selection state.
 */
public class ToolbarPanel {

	private final Component[] buttons;

	public ToolbarPanel(SkinControls components, String[] buttonIds) {
		buttons = new Component[buttonIds.length];
		for (int i = 0; i < buttonIds.length; i++) {
			Object control = components.findControl(buttonIds[i]);
			if (control instanceof Component)
				buttons[i] = (Component) control;
		}
	}

	/**
	 * Bit 1 of activeQueueMask allows pause all and bit 2 start all.
	 */
	public void updateState(boolean isEmpty, boolean hasSelection, boolean isAllSelected, int selectedCount,
			int activeQueueMask, boolean downEnabled, boolean upEnabled) {
		// One entry per id, in the order of the class comment. Start all needs bit 2 and pause all
		// bit 1, so mask 3 allows both; select all is off once everything is selected.
		boolean[] enabled = {
			downEnabled,
			upEnabled,
			!isEmpty && !isAllSelected,
			hasSelection,
			!isEmpty && (activeQueueMask & 2) != 0,
			hasSelection,
			!isEmpty && (activeQueueMask & 1) != 0,
			hasSelection,
			!isEmpty
		};
		// Ids beyond the nine entries, and entries without an id, are ignored.
		for (int i = 0; i < buttons.length && i < enabled.length; i++) {
			if (null != buttons[i])
				buttons[i].setEnabled(enabled[i]);
		}
	}
}
