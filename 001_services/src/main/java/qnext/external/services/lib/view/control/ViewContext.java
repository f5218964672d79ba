package qnext.external.services.lib.view.control;

import javax.swing.JPanel;

import qnext.external.services.common.config.ConfigurationListener;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.sphoto.core.image.PhotoServiceConfig;
import qnext.services.api.SkinAPI;

/**
 * What the configuration views of an image manager work with: the skin, the panel they are
 * built in, the configuration they edit, the sender of the image cache and the listener told
 * when the configuration is to be saved.
 */
public class ViewContext
{
	/**
	 * Filled by setters after construction; each getter returns null until its setter has run.
	 */
	private SkinAPI skin;
	private JPanel panel;
	/**
	 * This holds only a reference, so changes made through getConfig are seen by everyone holding
	 * this config.
	 */
	private PhotoServiceConfig config;
	private SendNodeSet sender;
	private ConfigurationListener listener;

	public SkinAPI getSkin()
	{
		return skin;
	}

	public void setSkin(SkinAPI skin)
	{
		this.skin = skin;
	}

	public JPanel getPanel()
	{
		return panel;
	}

	public void setPanel(JPanel panel)
	{
		this.panel = panel;
	}

	public PhotoServiceConfig getConfig()
	{
		return config;
	}

	public void setConfig(PhotoServiceConfig config)
	{
		this.config = config;
	}

	public SendNodeSet getSender()
	{
		return sender;
	}

	public void setSender(SendNodeSet sender)
	{
		this.sender = sender;
	}

	public ConfigurationListener getListener()
	{
		return listener;
	}

	public void setListener(ConfigurationListener listener)
	{
		this.listener = listener;
	}
}
