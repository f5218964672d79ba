package qnext.external.services.common.gui.skin;

import com.qnext.skin.SkinFrame;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import qnext.services.api.SkinAPI;

/**
 * Helpers for panels that a service lays out in a panel of the host.
 */
public final class SkinHelper
{
	private SkinHelper()
	{
	}

	/**
	 * Puts a new panel filling the host's panel and returns it.
	 * 
	 * @param host Panel given by the host
	 * @param skin Skin API of the service
	 * @param frame Window of the host panel, null when it is not shown yet
	 */
	public static JPanel createPanel(JPanel host, SkinAPI skin, SkinFrame frame)
	{
		JPanel panel = new JPanel(new BorderLayout());
		// The host's own layout is replaced by a BorderLayout, so the new panel fills its center.
		host.setLayout(new BorderLayout());
		host.add(panel, BorderLayout.CENTER);
		// A frame that is shown lays out its components again to take in the new panel.
		if (null != frame) {
			frame.resizeComponents();
		}
		return panel;
	}
}
