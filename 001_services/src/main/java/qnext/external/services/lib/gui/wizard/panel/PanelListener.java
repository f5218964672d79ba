package qnext.external.services.lib.gui.wizard.panel;

/**
 * A wizard page told when the wizard leaves it: it validates and applies its changes.
 */
public interface PanelListener
{
	public boolean validate(String panelName);

	/**
	 * forwardMoving tells which way the wizard leaves the page.
	 */
	public boolean applyChange(String panelName, boolean forwardMoving);
}
