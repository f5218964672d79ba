/*
 * Lazily creates one shared set of skin lookup keys for the email summary panel, each built from
 * the inherited key prefix plus a fixed component name, while the context and suffix overrides
 * supply what the base class uses for this section.
 */
package qnext.external.services.qnextmypc.emailsummary;

import qnext.external.services.common.MenuContext;
import qnext.external.services.common.gui.configuration.panel.PanelConfigKeys;
import qnext.external.services.qnextmypc.MyPCConfig;

/**
 * Static properties for the KMyPC Email summary section
 */
class EmailSummaryConfig extends PanelConfigKeys {
	final String emailConfirmKey;
	final String toEmailKey;
	final String copyEmailKey;
	final String webSiteKey;
	final String helpWebSiteKey;
	
	/**
	 * Created on the first getInstance call, which is synchronized so that concurrent callers all
	 * receive the same object.
	 */
	private static EmailSummaryConfig instance;

	private EmailSummaryConfig()
	{
		emailConfirmKey = getKeyPrefix() + "CheckBox.EmailConfirm";
		toEmailKey = getKeyPrefix() + "TextEdit.ToEmail";
		copyEmailKey = getKeyPrefix() + "TextEdit.CopyEmail";
		webSiteKey = getKeyPrefix() + "TextPane.WebSite";
		helpWebSiteKey = getKeyPrefix() + "TextPane.HelpWebSite";
	}
	
	public static synchronized EmailSummaryConfig getInstance()
	{
		if (null == instance)
		{
			instance = new EmailSummaryConfig();
		}
		
		return instance;
	}
	
	@Override
	protected MenuContext getContext() {
		return MyPCConfig.getInstance();
	}

	@Override
	protected String getSuffix() {
		return "EmailSummary";
	}
}
