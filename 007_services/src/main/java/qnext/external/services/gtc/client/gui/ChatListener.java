package qnext.external.services.gtc.client.gui;

import com.qnext.skin.ApplicationCallback;
import com.qnext.skin.InstanceQuery;

/**
 * Receives the actions of the chat frame ("&lt;panel id&gt; &lt;action&gt;") and passes those of its
 * panel to the chat window.
 */
class ChatListener implements ApplicationCallback
{
	private final String id;
	private ChatPanel target;

	ChatListener(String id)
	{
		this.id = id;
	}

	void setTarget(ChatPanel target)
	{
		this.target = target;
	}

	public void parseAction(InstanceQuery component, String[] tokens, int count)
	{
		// Actions of other panels, with fewer than two tokens, or before a target is set are
		// ignored. Example: tokens {id, "Send"} run onAction("Send").
		if ((count >= 2) && id.equals(tokens[0]) && (null != target))
			target.onAction(tokens[1]);
	}
}
