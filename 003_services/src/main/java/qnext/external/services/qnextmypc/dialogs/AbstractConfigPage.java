/*
 * A configuration section that hosts a skinned view over an EmailSender model and shows the
 * model's state as its status description. The constructor installs an empty placeholder panel
 * bound to the page frame. buildPanel then gets the real view from the subclass's createView,
 * links the view and host, and loads the header, help and title from skin properties keyed by
 * getPanelName(). Model changes arrive through onEvent, which re-reads four host attributes and
 * formats them into the configuration state's description. doClose unregisters the view from the
 * host and drops both references.
 */
package qnext.external.services.qnextmypc.dialogs;

import com.qnext.skin.Skin;
import com.qnext.skin.SkinException;
import com.qnext.skin.SkinFrame;

import java.text.MessageFormat;

import javax.swing.ImageIcon;

import qnext.external.services.common.gui.configuration.ConfigurationState;
import qnext.external.services.common.gui.configuration.panel.AbstractConfigPanel;
import qnext.external.services.common.gui.menu.MenuItemBase;
import qnext.external.services.qnextmypc.MyPCResourceKeys;
import qnext.external.services.qnextmypc.auth.MyPCResources;
import qnext.services.api.SkinAPI;

abstract class AbstractConfigPage extends qnext.external.services.common.gui.configuration.ConfigurationSection
	implements StateListener
{
	/**
	 * The model behind this page; onEvent and getSettings read it, and doClose sets it to null.
	 */
	private EmailSender host;
	protected BaseDialog view;
	private String displayName;
	private String description;
	private String title;
	private SkinFrame frame;
	/**
	 * True only after buildPanel has finished; set back to false when createView throws
	 * SkinException.
	 */
	private boolean initialized;
	private String normalColor;
	private String errorColor;
	private String enableColor;
	private String connectedColor;

	/**
	 * EmptyPanel's createSkin returns null, so until buildPanel runs the section's panel is only a
	 * skin context tied to skinApi and pageFrame.
	 */
	public AbstractConfigPage(SkinAPI skinApi, EmailSender proxy, SkinFrame pageFrame)
	{
		super(skinApi);
		this.host = proxy;
		this.frame = pageFrame;
		panelDefinition = new EmptyPanel();
		panel = panelDefinition.getSkinContext();
		panel.setSkinApi(skinApi);
		panel.setSkinFrame(pageFrame);
	}

	public void buildPanel() throws Exception
	{
		// On SkinException the page is marked not ready and the exception is rethrown before any
		// skin property is read; other exceptions from createView propagate without touching
		// initialized.
		try {
			view = createView(host, frame);
			// The page is given to the view as its StateListener, while the view itself is
			// registered with the host.
			view.setListener(this);
			host.registerListener(view);
		}
		catch (SkinException e) {
			initialized = false;
			throw e;
		}
		Skin skin = skinApi.getSkin();
		// Keys are built from the panel name, e.g. a panel named "Accounts" reads
		// "Accounts.DisplayName", "Accounts.Description" and "Accounts.Title"; nullIfEmpty turns
		// empty values into null, so the matching getters can return null.
		String descriptionKey = getPanelName() + ".Description";
		String titleKey = getPanelName() + ".Title";
		displayName = AbstractConfigPanel.nullIfEmpty(skin.getProperty(getPanelName() + ".DisplayName"));
		description = AbstractConfigPanel.nullIfEmpty(skin.getProperty(descriptionKey));
		title = AbstractConfigPanel.nullIfEmpty(skin.getProperty(titleKey));
		getPanel().setOpaque(false);
		normalColor = MyPCResources.getColorHex(MyPCResources.colorNormal);
		errorColor = MyPCResources.getColorHex(MyPCResources.colorError);
		enableColor = MyPCResources.getColorHex(MyPCResources.colorEnable);
		connectedColor = MyPCResources.getColorHex(MyPCResources.colorConnected);
		initialized = true;
	}
	
	protected abstract BaseDialog createView(EmailSender sender, SkinFrame pageFrame) throws SkinException;
	
	/**
	 * Does nothing: this class holds no pending edits to apply.
	 */
	public void applyConfiguration() throws Exception
	{
	}
	
	/**
	 * Only re-lays out the frame's content pane; no stored values are restored.
	 */
	public void reset()
	{
		frame.getSkinContentPane().resizeComponents();
	}

	public ImageIcon getIcon()
	{
		return null;
	}
	
	public String getHeaderText()
	{
		return displayName;
	}
	
	public String getHelp()
	{
		return description;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public String getId()
	{
		return getPanelName();
	}
	
	public SkinAPI getSkinApi()
	{
		return skinApi;
	}
	
	public abstract String getPanelName();
	
	/**
	 * Reports whether buildPanel completed, which decides whether the section may be shown.
	 */
	public boolean isPanelReady()
	{
		return initialized;
	}
	
	public void setMode(int mode)
	{
	}
	
	/**
	 * Once a non-null state is attached, an ATTR_ENABLED event is raised by hand so the
	 * description is filled at once instead of on the first model change; onEvent ignores the null
	 * value.
	 */
	protected void setConfigurationState(ConfigurationState state)
	{
		super.setConfigurationState(state);
		if (null != state) {
			onEvent(EmailSender.ATTR_ENABLED, null);
		}
	}
	
	/**
	 * The key and value are ignored, and every event re-reads all four attributes, so the host
	 * must return a Boolean for ATTR_ENABLED and Integers for the three counts or the casts throw.
	 */
	public void onEvent(int key, Object value)
	{
		showStatusMessage(
			((Boolean)host.getAttribute(EmailSender.ATTR_ENABLED)).booleanValue(),
			((Integer)host.getAttribute(EmailSender.ATTR_ONLINE_ACCOUNTS)).intValue(),
			((Integer)host.getAttribute(EmailSender.ATTR_OFFLINE_ACCOUNTS)).intValue(),
			((Integer)host.getAttribute(EmailSender.ATTR_PENDING_CLIENTS)).intValue());
	}
	
	/**
	 * The second format argument is the sum of the online and offline accounts, e.g. 3 and 4 give
	 * "7".
	 */
	private void showStatusMessage(boolean enabled, int onlineAccounts, int offlineAccounts, int pendingClients)
	{
		// Without a configuration state there is nowhere to put the message, so it is dropped.
		if (null != configurationState) {
			String status = (enabled) ? 
				MyPCResources.getString(MyPCResources.statusEnable) : 
				MyPCResources.getString(MyPCResources.statusDisable);
			String message = MessageFormat.format(MyPCResources.getString(MyPCResources.statusDescription), status,
				String.valueOf(onlineAccounts + offlineAccounts), String.valueOf(pendingClients));
			configurationState.setDescription(message);
		}
	}
	
	/**
	 * The view is closed and unregistered from the host, both references are dropped, and only
	 * then does the base section close.
	 */
	protected void doClose()
	{
		if (null != view) {
			view.close();
		}
		if (null != host) {
			host.removeListener(view);
		}
		view = null;
		host = null;
		super.doClose();
	}

	/**
	 * Placeholder panel with no skin menu item and no preparation work.
	 */
	private class EmptyPanel extends AbstractConfigPanel
	{
		protected MenuItemBase createSkin()
		{
			return null;
		}
	
		protected void onPrepare()
		{
		}
	}
	
	/**
	 * Delegates to the host, so it works only before doClose sets host to null.
	 */
	protected final MyPCResourceKeys getSettings()
	{
		return host.getSettings();
	}
}
