/*
 * Gives the group text chat client its client API, its built-in fallback strings and its alternate
 * list colour, which it gets through the ChatStrings resource provider passed to the GtcProvider
 * superclass. It plays sounds and opens URLs for the chat through that client API and logs each
 * outcome. Text formatting is refused here with an exception, so callers must get formatted text
 * from the server side.
 */
package qnext.external.services.gtc.client.gui;

import com.qnext.audio.SoundEffects;

import java.awt.Color;
import java.net.URL;

import javax.swing.text.AttributeSet;

import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.common.core.GtcProvider;
import qnext.external.services.ui.FallbackResourceProvider;
import qnext.services.api.ClientAPI;

public class ClientServices extends GtcProvider implements ClientContext
{
	public ClientServices(ClientAPI api)
	{
		super(api, true, new ChatStrings());
	}

	@Override
	public AttributeSet formatText(String text)
	{
		// Any call fails at once, so code that holds this client context must not ask it to format
		// chat text.
		throw new IllegalStateException("Formatting should be done in the server");
	}
	
	/**
	 * Returns what SoundEffects.play reports; a false result is also logged as a warning that
	 * names the sound ID.
	 */
	public boolean playSound(String sound)
	{
		boolean result = SoundEffects.play(sound);
		
		if (false == result)
			GtcLog.logWarning(2, "Cannot play sound with ID: " + sound, true);
		else
			GtcLog.log(2, "Play sound: " + sound);
		
		return result;
	}
	
	/**
	 * A null URL is only logged. Anything thrown while handing the URL to the browser is logged
	 * and swallowed, so the caller never sees a failure.
	 */
	public void openUrl(URL url)
	{
		try
		{
			if (null != url)
			{
				GtcLog.log(2, "Request to open URL: " + url);
				api.activateBrowser(url.toString());
			}
			else
			{
				GtcLog.log(2, "Request to open null URL", true);
			}
		}
		catch (Throwable e)
		{
			GtcLog.log(2, e);
		}
	}
	
	@Override
	protected void logDebug(String error)
	{
		// The debug flag comes from the superclass, so debug messages reach the log only when that
		// flag is set.
		if (debug)
			GtcLog.log(2, error, false);
	}
	
	public ClientAPI getClientApi()
	{
		// The cast holds because the constructor hands the superclass a ClientAPI.
		return (ClientAPI)this.api;
	}
	
	/**
	 * Registers its strings and colour in the constructor, so they exist as soon as ClientServices
	 * has been built.
	 */
	static class ChatStrings extends FallbackResourceProvider
	{
		public ChatStrings()
		{
			super(true);
			registerStrings();
		}
		
		private void registerStrings()
		{
			setString("IDS_GTC_CLNT_TOT_LINK_EDITABLE", "{0}\n[b]CTRL + click to follow link[/b]");
			setString("IDS_GTC_CLNT_TOT_LINK_NOEDITABLE", "{0}");
			setString("IDS_GTC_CLNT_LABEL_TOTAL_USERS", "[b]Total Users: {0}[/b]");
			setString("IDS_GTC_CLNT_TITLE_DIALOGS", "Group Text Chat");
			setString("IDS_GTC_CLNT_LABEL_MULTILINE_PASTE", "Are you sure you want to paste {0} line(s) here?\nMulti line text will immediately be sent.");
			setString("IDS_GTC_CLNT_CHECKBOX_MULTILINE_PASTE", "Do not ask again before pasting multi line text");
			setString("IDS_GTC_USER_DESCP_WEB", "Friend - {0} ({1})\nStatus: Web user");
			
			// List color
			setColor("Service.Color.List.Alternate", new Color(236, 244, 246));
		}
		
		@Override
		protected void logDebug(String message)
		{
			if (debug)
				GtcLog.log(2, message, false);
		}
	}	
}
