package qnext.external.services.common.gui;

/**
 * Contract between a «parent» component and a «child» GUI component.
 */
public interface Refreshable {

	/** Refresh the component. */
	public void refresh();

	/** Reset the component. */
	public void reset();
}
