package qnext.external.services.gtc.client.gui;

import java.net.URL;

import javax.swing.text.AttributeSet;

import qnext.external.services.gtc.common.core.GtcStyle;
import qnext.services.api.ClientAPI;

/**
 * What the chat window needs from the client: resources, the client API, sounds and links.
 */
public interface ClientContext extends GtcStyle
{
	ClientAPI getClientApi();

	/**
	 * The result tells whether the named sound was played.
	 */
	boolean playSound(String sound);

	void openUrl(URL url);

	AttributeSet formatText(String text);
}
