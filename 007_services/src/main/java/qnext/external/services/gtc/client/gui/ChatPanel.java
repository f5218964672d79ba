package qnext.external.services.gtc.client.gui;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.parser.ParserDelegator;

import qnext.external.services.core.text.html.template.TemplateFiller;
import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.client.ClientActions;
import qnext.external.services.gtc.client.gui.properties.PropertiesModel;
import qnext.external.services.gtc.client.gui.userlist.UserListListener;
import qnext.external.services.gtc.client.gui.userlist.UserListPanel;
import qnext.external.services.gtc.common.core.GtcItem;
import qnext.external.services.gtc.common.core.GtcItemList;
import qnext.external.services.gtc.common.protocol.ChatPacket;
import qnext.external.services.gtc.common.protocol.GtcPacket;

/**
 * The chat window: shows the server's messages in the history pane (with timestamps, sounds and
 * the chat log as the preferences say), sends what is typed in the command editor, and keeps the
 * user list. The subclass finds the skin components and owns the preferences dialog.
 */
abstract class ChatPanel implements UserListListener
{
	private static final String SOUND_MESSAGE = "Gtc.Sound.Message";
	private static final String SOUND_USER = "Gtc.Sound.User";
	/**
	 * Preferences pushed into skin states once the window is built.
	 */
	private static final String[] STATE_KEYS = { "PlaySound", "SoundUser", "FormattedHistory", "HistoryWrap", "Emoticons" };

	protected final ClientGui panel;
	private final ClientContext owner;
	private final PropertiesModel properties;
	private final ClientActions actions;
	private final GtcItem user;
	private final Map users = new HashMap();
	/**
	 * Fixed when the panel is made, so one session writes one log file. The pattern has no colons,
	 * so it works as part of a file name.
	 */
	private final String sessionStamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
	private GtcHtmlEditorKit historyKit;
	private GtcHtmlEditorKit commandKit;
	private EmoticonInserter emoticons;
	private PasteConfirmation paste;
	private boolean built = false;

	ChatPanel(javax.swing.JPanel root, ClientContext owner, PropertiesModel properties, ClientActions actions, GtcItem user)
	{
		this.owner = owner;
		this.properties = properties;
		this.actions = actions;
		this.user = user;
		this.panel = new ClientGui(owner.getClientApi());
	}

	protected abstract KeyListener createKeyListener();

	protected abstract JComponent lookupComponent(String name);

	/**
	 * Sets a skin state of the window; true when it changed.
	 */
	protected boolean updateProperty(String name, String value, boolean force)
	{
		// By default nothing changes. Subclasses map names to skin states.
		return false;
	}

	/**
	 * Makes the attributes the input attributes of the command editor; true when they changed.
	 */
	protected boolean applyAttributes(AttributeSet newAttribs)
	{
		MutableAttributeSet input = this.panel.command.getInputAttributes();
		// Null or equal attributes leave the editor as it is.
		if (null == newAttribs || input.isEqual(newAttribs))
			return false;
		// Clears the set first, so no old attribute missing from the new set remains.
		input.removeAttributes(input);
		input.addAttributes(newAttribs);
		return true;
	}

	protected void togglePropertiesDialog()
	{
	}

	void setListener(ChatListener listener)
	{
		listener.setTarget(this);
	}

	private JTextPane createPane(String name, GtcHtmlEditorKit kit)
	{
		// The component must be a JTextPane, or this throws ClassCastException.
		JTextPane pane = (JTextPane) lookupComponent(name);
		EmoticonDocument doc = new EmoticonDocument(this.owner, this.properties);
		// HTMLDocument needs a parser for setText and insertBeforeEnd.
		doc.setParser(new ParserDelegator());
		pane.setEditorKit(kit);
		// The document is set after the kit, because setEditorKit installs the kit's default
		// document.
		pane.setDocument(doc);
		// Gives a BODY element for append to find.
		pane.setText("<html><body></body></html>");
		return pane;
	}

	/**
	 * Builds the window once: panes, user list, buttons and keys.
	 */
	void buildDialog()
	{
		if (this.built)
			return;
		// Set before the work, so a second call, even after a failure midway, builds nothing.
		this.built = true;
		JComponent splitter = lookupComponent("Splitter");
		if (splitter instanceof JSplitPane)
			((JSplitPane) splitter).setOrientation(JSplitPane.VERTICAL_SPLIT);
		// Separate kits, so append can switch the history kit's image views without touching the
		// editor's.
		this.historyKit = new GtcHtmlEditorKit(this.owner, this.user.getName());
		this.commandKit = new GtcHtmlEditorKit(this.owner, this.user.getName());
		this.panel.history = createPane("TextPane.History", this.historyKit);
		this.panel.history.setEditable(false);
		this.panel.history.addHyperlinkListener(new HyperlinkListener()
		{
			public void hyperlinkUpdate(HyperlinkEvent e)
			{
				if (HyperlinkEvent.EventType.ACTIVATED == e.getEventType())
					ChatPanel.this.owner.openUrl(e.getURL());
			}
		});
		this.panel.command = createPane("TextEdit.Command", this.commandKit);
		applyAttributes(this.owner.getStyle("Default"));
		this.panel.command.addKeyListener(createKeyListener());
		this.panel.command.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				if (KeyEvent.VK_ENTER == e.getKeyCode() && !e.isShiftDown())
				{
					// Consuming stops the editor's own Enter binding from inserting a break.
					// Shift+Enter reaches it and makes a new line.
					e.consume();
					send();
				}
			}
		});
		// The menu shortcut mask is Ctrl or Cmd depending on the platform. Pastes go through
		// pasteText instead of the default paste.
		this.panel.command.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "gtc-paste");
		this.panel.command.getActionMap().put("gtc-paste", new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				pasteText();
			}
		});
		JList list = (JList) lookupComponent("List.Users");
		// Plain text, so that the owner's row alone shows bold.
		list.setFont(list.getFont().deriveFont(Font.PLAIN));
		this.panel.users = new UserListPanel(this, this.owner, list, this.user);
		this.emoticons = new EmoticonInserter(this.owner, this.panel.command, lookupComponent("Button.Emoticon"));
		this.paste = new PasteConfirmation(this.owner, this.panel.command);
		// Saved preferences reach the skin states without forcing.
		for (int i = 0; i < STATE_KEYS.length; i++)
			updateProperty(STATE_KEYS[i], this.properties.getString(STATE_KEYS[i]), false);
		showUserCount();
	}

	/**
	 * Runs an action of the frame: Send, Emoticon or Properties.
	 */
	void onAction(String action)
	{
		if ("Send".equals(action))
			send();
		else if ("Emoticon".equals(action))
			this.emoticons.showMenu();
		else if ("Properties".equals(action))
			togglePropertiesDialog();
		else
			GtcLog.log(1, "Unknown action: " + action, true);
	}

	/**
	 * Sends what the command editor holds, as HTML, and empties the editor.
	 */
	void send()
	{
		try
		{
			HTMLDocument doc = (HTMLDocument) this.panel.command.getDocument();
			// Blank or whitespace-only text sends nothing and leaves the editor as it is.
			if (0 == doc.getText(0, doc.getLength()).trim().length())
				return;
			StringWriter out = new StringWriter();
			// Written as HTML by the command kit, so the formatting goes with the line.
			this.commandKit.write(out, doc, 0, doc.getLength());
			this.actions.sendCommand(new UserCommand(out.toString()));
			// Emptied only after sendCommand returns. On an exception the text stays in the
			// editor.
			this.panel.command.setText("<html><body></body></html>");
		}
		catch (Exception e)
		{
			GtcLog.logException(1, e);
		}
	}

	/**
	 * A single line is pasted into the editor; several lines are sent at once, one by one, once
	 * the user confirms.
	 */
	private void pasteText()
	{
		try
		{
			// A clipboard without text throws UnsupportedFlavorException, which is logged.
			String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
			// split drops trailing empty strings. So "x\n" gives one line and is pasted whole,
			// while "a\r\nb" gives two lines.
			String[] lines = text.split("\r?\n");
			if (lines.length < 2)
			{
				this.panel.command.replaceSelection(text);
				return;
			}
			// The confirmation is shown the line count, for example 3.
			if (this.paste.confirm(new Object[] { Integer.valueOf(lines.length) }))
			{
				for (int i = 0; i < lines.length; i++)
				{
					// Blank lines are skipped. Each line is escaped because plain text is sent as
					// HTML.
					if (lines[i].trim().length() > 0)
						this.actions.sendCommand(new UserCommand(TemplateFiller.escape(lines[i])));
				}
			}
		}
		catch (Exception e)
		{
			GtcLog.logException(1, e);
		}
	}

	public void onUsersChanged(int action, GtcItemList list)
	{
		if (WHISPER == action && null != list)
		{
			// The non-breaking space puts the caret after a space, and the caret then moves to the
			// end.
			this.panel.command.setText("<html><body>/msg " + list.joinIds() + "&nbsp;</body></html>");
			this.panel.command.requestFocusInWindow();
			this.panel.command.setCaretPosition(this.panel.command.getDocument().getLength());
		}
		else if (UPDATE == action && null != list)
		{
			Iterator it = list.iterator();
			// Only the first item's name is sent. An empty list throws NoSuchElementException.
			String nick = ((GtcItem) it.next()).getName();
			this.actions.sendCommand(new UserCommand("/nick " + TemplateFiller.escape(nick)));
		}
	}

	void handleEvent(ChatEvent event)
	{
		if (event instanceof UserEvent)
		{
			UserEvent ue = (UserEvent) event;
			// The old user is removed before the new one is put, so a change that keeps the id
			// keeps the new item.
			if (null != ue.getOldUser())
				this.users.remove(Integer.valueOf(ue.getOldUser().getId()));
			if (null != ue.getNewUser())
				this.users.put(Integer.valueOf(ue.getNewUser().getId()), ue.getNewUser());
			this.panel.users.onEvent(event);
			showUserCount();
			// A UserEvent that is not a change is taken as a leave. Any other kind throws
			// ClassCastException.
			String text = event instanceof UserChangeEvent ? ((UserChangeEvent) event).getDetails()
				: ((UserLeaveEvent) event).getReason();
			if (null != text && text.length() > 0)
			{
				append(event.getTime(), text);
				if (this.properties.getBoolean("SoundUser"))
					this.owner.playSound(SOUND_USER);
			}
		}
		else if (event instanceof UserStatusEvent)
		{
			UserStatusEvent se = (UserStatusEvent) event;
			// Type 3 clears the history pane and adds no line, to the log either.
			if (3 == se.getType())
			{
				this.panel.history.setText("<html><body></body></html>");
				return;
			}
			String text = se.getMessage();
			Object source = se.getSource();
			if (source instanceof GtcPacket && ((GtcPacket) source).getPayload() instanceof ChatPacket)
			{
				GtcPacket p = (GtcPacket) source;
				GtcItem sender = (GtcItem) this.users.get(Integer.valueOf(p.getUid()));
				// The name is escaped. Blank chat packets and unknown senders show the text
				// without a name. Only other users' messages play the sound.
				if (false == ((ChatPacket) p.getPayload()).isBlank() && null != sender)
					text = "<b>" + TemplateFiller.escape(sender.getName()) + ":</b> " + text;
				if (p.getUid() != this.user.getId() && this.properties.getBoolean("PlaySound"))
					this.owner.playSound(SOUND_MESSAGE);
			}
			append(se.getTime(), text);
		}
	}

	private void showUserCount()
	{
		JComponent label = lookupComponent("Label.Users");
		if (label instanceof JLabel)
		{
			// The resource marks bold with [b] and [/b], which become tags.
			String text = this.owner.getString("IDS_GTC_CLNT_LABEL_TOTAL_USERS",
				new Object[] { Integer.valueOf(this.panel.users.getUserCount()) });
			((JLabel) label).setText("<html>" + text.replace("[b]", "<b>").replace("[/b]", "</b>") + "</html>");
		}
	}

	/**
	 * Adds one line to the history, after its timestamp when the preferences ask for one, and to
	 * the chat log.
	 */
	private void append(long time, String html)
	{
		String format = this.properties.getString("TimestampsFormat");
		// A null or empty format adds no stamp. Example: "HH:mm" gives "[14:05] text". The stamp
		// reaches the log too, since html is changed here.
		if (null != format && format.length() > 0)
			html = "[" + new SimpleDateFormat(format).format(new Date(time)) + "] " + html;
		try
		{
			// Emoticons of new lines show as images or, when the preference is off, as their text.
			this.historyKit.setImageViews(this.properties.getBoolean("Emoticons"));
			// The history wraps long lines, or widens, as the preference now says.
			updateProperty("HistoryWrap", this.properties.getString("HistoryWrap"), true);
			HTMLDocument doc = (HTMLDocument) this.panel.history.getDocument();
			// New lines go at the end of the body.
			Element body = doc.getElement(doc.getDefaultRootElement(), StyleConstants.NameAttribute, HTML.Tag.BODY);
			doc.insertBeforeEnd(body, "<div>" + html + "</div>");
			// Moving the caret to the end scrolls to the newest line.
			this.panel.history.setCaretPosition(doc.getLength());
		}
		catch (Exception e)
		{
			GtcLog.logException(1, e);
		}
		// Logged even when showing the line failed.
		writeLog(time, html);
	}

	/**
	 * Appends the line to the zone's chat log: one file a day or a session, as HTML or text.
	 */
	private void writeLog(long time, String html)
	{
		String mode = this.properties.getString("LogHistory");
		// A missing setting or "None" turns the log off.
		if (null == mode || "None".equals(mode))
			return;
		boolean formatted = this.properties.getBoolean("FormattedHistory");
		// "Daily" gives one file per date. Any other mode uses the session stamp.
		String name = "Daily".equals(mode) ? new SimpleDateFormat("yyyy-MM-dd").format(new Date(time)) : this.sessionStamp;
		// The path is joined as it is, so it must end with a separator.
		File file = new File(this.owner.getLogPath(1) + name + (formatted ? ".html" : ".txt"));
		// The text form strips tags and decodes the five entities that escape makes. &amp; comes
		// last, so "&amp;lt;" becomes "&lt;", not "<".
		String line = formatted ? html + "<br>" : html.replaceAll("<[^>]*>", "").replace("&lt;", "<")
			.replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
		// Opens the file in append mode with UTF-8, and closes it after each line.
		try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8))
		{
			w.write(line + System.lineSeparator());
		}
		catch (Exception e)
		{
			GtcLog.logException(1, e);
		}
	}
}
