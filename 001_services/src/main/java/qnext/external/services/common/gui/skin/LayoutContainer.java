package qnext.external.services.common.gui.skin;

import javax.swing.JFrame;

/**
 * What a skinned view is laid out in: the application frame of its skin window.
 */
public class LayoutContainer
{
	/**
	 * Null until setFrame is called.
	 */
	private JFrame frame;

	/**
	 * Binds the container to the frame the view is shown in.
	 */
	public void setFrame(JFrame frame)
	{
		this.frame = frame;
	}
}
