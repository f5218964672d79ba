package qnext.external.services.sphoto.cell;

/**
 * Keeps the buttons of a toolbar in step with the view it serves.
 */
public interface ToolbarController
{
	/**
	 * Brings every button's enabled state in line with the view's current state.
	 */
	void updateButtonStates();
}
