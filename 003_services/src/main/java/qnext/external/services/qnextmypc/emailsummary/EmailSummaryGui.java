/*
 * Drives the email summary step of a configuration flow. It builds the skin panel from
 * EmailSummaryFields, fills two HTML panes with resource text whose links open through the
 * mailer's settings, and hands account data to the mailer during validation. EmailSummaryHandler
 * is the configuration state: the GUI reads the source and recipient accounts from it and asks it
 * to fill the recipient email field. buildPanel must run before setEmailText, getStatusMessage or
 * runValidation, because it sets the field and handler references those methods use.
 */
package qnext.external.services.qnextmypc.emailsummary;

import com.qnext.skin.InstanceTextField;
import com.qnext.skin.InstanceTextPane;

import java.awt.Font;
import java.io.StringReader;
import java.net.URL;
import java.util.List;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;

import qnext.external.services.common.logging.AppLogger;
import qnext.external.services.common.gui.configuration.ConfigurationDataException;
import qnext.external.services.common.gui.configuration.ConfigurationException;
import qnext.external.services.common.gui.configuration.ConfigurationSection;
import qnext.external.services.common.gui.menu.SkinStyles;
import qnext.external.services.common.gui.menu.SkinUtil;
import qnext.external.services.qnextmypc.auth.Account;
import qnext.external.services.qnextmypc.auth.MyPCResources;
import qnext.external.services.qnextmypc.auth.PermissionException;
import qnext.external.services.qnextmypc.auth.SharedApplication;
import qnext.external.services.qnextmypc.dialogs.EmailSender;
import qnext.services.api.SkinAPI;

public class EmailSummaryGui extends ConfigurationSection {

	private EmailSummaryHandler handler;
	private InstanceTextField emailField;
	private InstanceTextPane webSitePane;
	private InstanceTextPane helpPane;
	/**
	 * Set when the status message is requested and cleared when onBack navigates.
	 */
	private boolean sendRequested;
	private EmailSender mailer;

	public EmailSummaryGui(SkinAPI skinapi, EmailSender mailer) {
		super(skinapi);
		// Panel creation errors are logged inside initGui and not rethrown, so construction
		// completes even when the panel stays unset.
		initGui();
		setMailer(mailer);
	}

	protected void initGui() {
		try {
			panelDefinition = new EmailSummaryFields();
			panel = panelDefinition.getSkinContext();
			panel.setSkinApi(skinApi);
		} catch (Exception e) {
			AppLogger.log("KMyPCEmailGui not initialized", AppLogger.LogLevel.ERROR, true);
		}
	}

	@Override
	public void buildPanel() throws Exception {
		super.buildPanel();
		
		// The configuration set by the base buildPanel must be an EmailSummaryHandler, or this
		// cast throws.
		handler = (EmailSummaryHandler) configuration;

		emailField = ((EmailSummaryFields)panelDefinition).getToEmailField();
		Font font = SkinStyles.getFont(skinApi.getSkin());
		
		webSitePane = ((EmailSummaryFields)panelDefinition).getWebSitePane();
		String webSiteText = MyPCResources.getString(MyPCResources.emailWebUrl);
		
		customizePane(webSitePane, webSiteText, font);
		
		helpPane = ((EmailSummaryFields)panelDefinition).getHelpPane();
		String helpText = MyPCResources.getString(MyPCResources.emailWebHelp);
		customizePane(helpPane, helpText, font);
		
	}

	private void customizePane(InstanceTextPane pane, String text, Font font) {
		pane.setContentType("text/html");
		
		SkinUtil.applyStyle(skinApi.getSkin(), pane);
		
		pane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					URL url = e.getURL();

					mailer.getSettings().openUrl(url);
				}
			}
		});

		HTMLEditorKit hk = (HTMLEditorKit)pane.getEditorKit();

		Document doc = pane.getDocument();
		pane.setBorder(null);
		
		// getRGB packs alpha into the top byte, so an opaque black foreground 0xFF000000 gives
		// "ff000000", and dropping two characters leaves "000000" for the body text color.
		String fcolor = Integer.toHexString(pane.getForeground().getRGB());
		fcolor = fcolor.substring(2);
		
		String initText = "<html><body text='#" + fcolor + "'>" + 
		"<font style=\"font-size: " + font.getSize() + ";" +
				" font-family: " + font.getFamily() + ";\">" +
				text + "</font></body></html>";
		StringReader r = new StringReader(initText);
		try {
			// Inserts the parsed HTML at the document's end; a parse failure is only logged and
			// the pane keeps its earlier contents.
			hk.read(r, doc, doc.getLength());
		} catch (Exception e) {
			AppLogger.log(e, "customizeTextPane::Failed to set text!", AppLogger.LogLevel.ERROR);
		}
	}

	private void setMailer(EmailSender mailer) {
		this.mailer = mailer;
	}

	@Override
	public void applyConfiguration() throws Exception {
	}

	@Override
	public boolean isComplete() {
		return true;
	}

	@Override
	public String getStatusMessage() throws ConfigurationException {
		((EmailSummaryFields)panelDefinition).getConfirmCheckBox().setSelected(true);
		sendRequested = true;
		// Passing false makes the handler copy the account description into the recipient email
		// field.
		handler.onEnabledChanged(false);
		return super.getStatusMessage();
	}

	@Override
	public int runValidation() throws ConfigurationDataException {
		// Null while the account is being edited, the edited account otherwise.
		Account originalSettings = handler.getSource();

		Account recipient = handler.getRecipientList();
		
		// list mode for the mailer: 1 while editing, 3 otherwise
		int what = (true == handler.isEditing()) ? 1 : 3;
		
		try {
			mailer.swapEntries(originalSettings, recipient, what);
		} catch (PermissionException e) {
			// Permission failures surface as a data error carrying the resource message and the
			// original cause.
			throw new ConfigurationDataException(MyPCResources.getString(MyPCResources.accountBadInParamsKey), e);
		}

		if (true == sendRequested) {
		}
		
		return 50;
	}

	public void setEmailText(String email) {
		emailField.setText(email);
	}

	@Override
	public void onBack() {
		// Navigation happens only if at least one shared item of the current account reports its
		// application available; otherwise the call does nothing and sendRequested stays set.
		List<SharedApplication> apps = handler.getRecipientList().getSharedItemList();
		boolean emailable = false;
		
		for (int app = 0; app < apps.size(); ++app) {
			if (true == apps.get(app).isAppAvailable()) {
				emailable = true;
				break;
			}
		}
		
		if (true == emailable) {
			String previousPanel = parentPanel.getCurrentPanel().getId();
			parentPanel.selectPanel(previousPanel, false);
			
			sendRequested = false;
		}
	}
}
